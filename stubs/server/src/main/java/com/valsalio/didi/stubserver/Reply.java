// Stands in for the app's server: an answer that is not wrapped in {"code", "msg", "error", "data"}.
package com.valsalio.didi.stubserver;

public final class Reply {
    final Object body;
    final String contentType;
    final int status;

    private Reply(Object body, String contentType, int status) {
        this.body = body;
        this.contentType = contentType;
        this.status = status;
    }

    /** The object written as JSON as it is. */
    public static Reply json(Object body) {
        return new Reply(body, "application/json; charset=utf-8", 200);
    }
}
