package com.valsalio.didi.model;

/**
 * A message retention option: time is a count of hours as text, isSelect marks the chosen one.
 */
public class SaveTimeBean {

    private String time;
    private boolean isSelect;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        this.isSelect = select;
    }

    public SaveTimeBean(String time, boolean isSelect) {
        this.time = time;
        this.isSelect = isSelect;
    }
}
