/*
 * Extends TableRoot with both abstract hooks returning null, so the inherited helpers get no table
 * name or create statement from it.
 */
package com.valsalio.didi.db;

import android.content.Context;

public class GroupChatHistoryTable extends TableRoot {

    public GroupChatHistoryTable(Context context) {
        super(context);
    }

    @Override
    public String getTableName() {
        return null;
    }

    @Override
    public String createTable() {
        return null;
    }
}
