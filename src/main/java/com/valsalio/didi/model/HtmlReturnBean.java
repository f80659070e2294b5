/*
 * Holds the bridgeName a page sent and a list of DataBean entries, each a title, an image path and
 * a link path. Both are stored as given, and branching on bridgeName is left to callers.
 */
package com.valsalio.didi.model;

import java.util.List;

/**
 * A message a web page posts through the native bridge: bridgeName tells what it asks for.
 */
public class HtmlReturnBean {

    private String bridgeName;
    /**
     * Null when unset; the getter returns the stored list directly, not a copy.
     */
    private List<DataBean> data;

    public String getBridgeName() {
        return bridgeName;
    }

    public void setBridgeName(String bridgeName) {
        this.bridgeName = bridgeName;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Each entry is three independent Strings, and nothing checks that imgPath or linkPath is well
     * formed.
     */
    public static class DataBean {

        private String title;
        private String imgPath;
        private String linkPath;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImgPath() {
            return imgPath;
        }

        public void setImgPath(String imgPath) {
            this.imgPath = imgPath;
        }

        public String getLinkPath() {
            return linkPath;
        }

        public void setLinkPath(String linkPath) {
            this.linkPath = linkPath;
        }
    }
}
