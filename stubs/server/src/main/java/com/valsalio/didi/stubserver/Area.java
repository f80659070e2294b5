// Stands in for the app's server: one area of paths (account, contacts, chat, blog, wallet, ...).
package com.valsalio.didi.stubserver;

/**
 * An area is a public class in this package whose name ends in "Area", with a public no-argument
 * constructor. The server finds it by itself and makes a new one at each start, so instance
 * fields hold the area's own state for that start; what several areas share is in {@link State}.
 */
public interface Area {

    /** Adds this area's paths. Another area is reached later through {@code state.area(X.class)}. */
    void register(Routes routes, State state);
}
