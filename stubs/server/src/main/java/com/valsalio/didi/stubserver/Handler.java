// Stands in for the app's server: the code behind one path.
package com.valsalio.didi.stubserver;

@FunctionalInterface
public interface Handler {

    /**
     * Returns the answer's {@code data} (any object Gson can write, or null), or a {@link Reply}
     * for an answer of another shape. Throws {@link ApiError} to refuse.
     */
    Object handle(Req req) throws Exception;
}
