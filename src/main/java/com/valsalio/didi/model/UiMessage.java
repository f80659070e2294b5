package com.valsalio.didi.model;

/**
 * A message as the chat list shows it, with the state of its row.
 */
public class UiMessage {
    public Message message;
    public boolean isDownloading;
    public boolean isPlaying;
    /** highlighted once when the chat opens on it */
    public boolean isFocus;
    /** picked in multi-select */
    public boolean isChecked;
    /** upload or download progress, 0 to 100 */
    public int progress;

    public UiMessage(Message message) {
        this.message = message;
    }
}
