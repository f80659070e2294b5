package com.valsalio.didi.main.me.info.Test;

/**
 * One bar of BarChartAnim: its label on the axis and its value.
 */
public class EntityDataInfo {

    private String name;
    private int value;

    public EntityDataInfo(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
