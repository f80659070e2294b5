/*
 * Reads the contacts provider through cursors that try-with-resources closes. getAllContacts runs
 * three queries: contacts sorted by display name, then phone rows, then email rows. Each phone or
 * email row is attached to its contact by contact id through an insertion-ordered map, so the
 * result keeps the name order. getContactsPhone reads only the phone rows into a flat list. Both
 * methods skip numbers that normalize to empty and addresses that are empty.
 */
package com.valsalio.didi.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.valsalio.didi.model.MyContactBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the phone book (needs READ_CONTACTS). Numbers are kept as digits, with a leading + if
 * they have one, so "138 0013-8000" reads "13800138000".
 */
public class ContactUtils {

    /**
     * Every number in the phone book.
     */
    public static ArrayList<String> getContactsPhone(Context context) {
        ArrayList<String> phones = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null)) {
            // A null cursor passes through try-with-resources without error and leaves the list
            // empty.
            while (cursor != null && cursor.moveToNext()) {
                // A number with no digits normalizes to an empty string and is dropped; duplicate
                // numbers are kept.
                String number = normalize(cursor.getString(0));
                if (!TextUtils.isEmpty(number)) {
                    phones.add(number);
                }
            }
        }
        return phones;
    }

    /**
     * Every contact with its name, numbers and email addresses (each joined by commas).
     */
    public static ArrayList<MyContactBean> getAllContacts(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // Insertion order preserves the DISPLAY_NAME sorting of this first query through the later
        // lookups by id.
        Map<String, MyContactBean> contacts = new LinkedHashMap<>();
        try (Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                null, null, ContactsContract.Contacts.DISPLAY_NAME)) {
            while (cursor != null && cursor.moveToNext()) {
                MyContactBean bean = new MyContactBean();
                bean.setId(cursor.getString(0));
                bean.setName(cursor.getString(1));
                // Keyed by contact id so that the phone and email rows can find their contact.
                contacts.put(bean.getId(), bean);
            }
        }
        try (Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                // A row whose contact id did not appear in the first query gets null here and is
                // ignored.
                MyContactBean bean = contacts.get(cursor.getString(0));
                String number = normalize(cursor.getString(1));
                if (bean != null && !TextUtils.isEmpty(number)) {
                    // A contact with the numbers 123 and 456 ends up as "123,456".
                    bean.setPhones(join(bean.getPhones(), number));
                }
            }
        }
        try (Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.CommonDataKinds.Email.ADDRESS},
                null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                MyContactBean bean = contacts.get(cursor.getString(0));
                String email = cursor.getString(1);
                if (bean != null && !TextUtils.isEmpty(email)) {
                    // Addresses are trimmed but otherwise stored as given.
                    bean.setEmails(join(bean.getEmails(), email.trim()));
                }
            }
        }
        return new ArrayList<>(contacts.values());
    }

    private static String normalize(String number) {
        if (number == null) {
            return null;
        }
        // For example, "+86 138-0013" keeps the digits "861380013", and because the trimmed text
        // starts with +, the result is "+861380013".
        String digits = number.replaceAll("[^0-9]", "");
        return number.trim().startsWith("+") ? "+" + digits : digits;
    }

    private static String join(String list, String item) {
        // A null or empty list starts a new one, so the first item has no leading comma.
        return TextUtils.isEmpty(list) ? item : list + "," + item;
    }
}
