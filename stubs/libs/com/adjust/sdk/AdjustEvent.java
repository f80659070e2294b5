/*
 * Stand-in for the Adjust attribution SDK (com.adjust.sdk): AdjustEvent, one event to report,
 * named by its event token.
 */
package com.adjust.sdk;

public class AdjustEvent {

    private final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public String getEventToken() {
        return eventToken;
    }
}
