/*
 * Holds one contact as plain Strings plus a selection flag; nothing parses or validates the joined
 * lists.
 */
package com.valsalio.didi.model;

/**
 * A phone-book contact: name with its numbers and email addresses, each list joined by commas.
 */
public class MyContactBean {

    private String id;
    private String name;
    /**
     * phones and emails are single Strings, so getting entries means splitting on the comma. For
     * example, "123,456".split(",") gives two numbers, while an empty String gives one empty
     * entry.
     */
    private String phones;
    private String emails;
    /**
     * UI selection state, not contact data; it is false until setSelect(true).
     */
    private boolean isSelect;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhones() {
        return phones;
    }

    public void setPhones(String phones) {
        this.phones = phones;
    }

    public String getEmails() {
        return emails;
    }

    public void setEmails(String emails) {
        this.emails = emails;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        this.isSelect = select;
    }
}
