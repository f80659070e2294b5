/*
 * Wraps a list of report reasons. Each RowsBean carries an id, a name to show and an int sort, and
 * the wrapper does no ordering of its own.
 */
package com.valsalio.didi.model;

import java.util.List;

/**
 * Report reasons, one row each.
 */
public class GroupChatReportBean {

    /**
     * Null until set; getRows returns the stored list itself, so changes a caller makes to it show
     * in this bean.
     */
    private List<RowsBean> rows;

    public List<RowsBean> getRows() {
        return rows;
    }

    public void setRows(List<RowsBean> rows) {
        this.rows = rows;
    }

    public static class RowsBean {

        private String id;
        private String typeName;
        /**
         * A primitive, so a row with no sort reads 0; any ordering by it is left to the caller.
         */
        private int sort;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }
    }
}
