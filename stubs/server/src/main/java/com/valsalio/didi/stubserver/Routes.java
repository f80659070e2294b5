// Stands in for the app's server: the table of paths that areas fill.
package com.valsalio.didi.stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Paths are given as the app sends them after its "/api/" prefix (e.g. "user/login/account",
 * "contracts/api/friends/list", "chat/chat/rest/send"); the host is never looked at. A path that
 * starts with "/" is taken whole (e.g. "/v3/geocode/regeo"). A path registered twice stops the
 * start, so two areas can't answer one path by mistake.
 */
public final class Routes {
    /** "GET /api/user/param/get" -> handler. */
    final Map<String, Handler> table = new LinkedHashMap<>();
    final Map<String, String> owners = new LinkedHashMap<>();
    String currentArea = "";

    public void get(String path, Handler h) {
        add("GET", path, h);
    }

    public void post(String path, Handler h) {
        add("POST", path, h);
    }

    /** GET and POST. */
    public void any(String path, Handler h) {
        add("GET", path, h);
        add("POST", path, h);
    }

    static String full(String path) {
        return path.startsWith("/") ? path : "/api/" + path;
    }

    private void add(String method, String path, Handler h) {
        String key = method + " " + full(path);
        if (table.containsKey(key)) {
            throw new IllegalStateException(key + " is registered by " + owners.get(key) + " and " + currentArea);
        }
        table.put(key, h);
        owners.put(key, currentArea);
    }
}
