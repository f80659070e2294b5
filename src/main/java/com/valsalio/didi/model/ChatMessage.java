package com.valsalio.didi.model;

/**
 * A line of the plain chat screen. isMeSend is 1 for the user's own text; time is epoch millis as text.
 */
public class ChatMessage {

    private String content;
    private int isMeSend;
    private int isRead;
    private String time;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIsMeSend() {
        return isMeSend;
    }

    public void setIsMeSend(int isMeSend) {
        this.isMeSend = isMeSend;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
