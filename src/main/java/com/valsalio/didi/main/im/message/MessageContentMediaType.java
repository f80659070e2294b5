package com.valsalio.didi.main.im.message;

/**
 * Kind of file a media message carries; it decides where a download is saved.
 */
public enum MessageContentMediaType {
    IMAGE,
    VOICE,
    FILE,
    VIDEO
}
