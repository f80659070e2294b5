package com.valsalio.didi.model;

/**
 * Where an uploaded image is stored.
 */
public class UploadImageBean {

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
