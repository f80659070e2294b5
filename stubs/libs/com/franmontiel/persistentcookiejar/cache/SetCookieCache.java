/*
 * Stand-in for PersistentCookieJar (com.franmontiel.persistentcookiejar): SetCookieCache, the
 * cookies held in memory, at most one per name, domain, path and secure/host-only flags (a newer
 * one replaces the older).
 */
package com.franmontiel.persistentcookiejar.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

public class SetCookieCache {

    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    /** The key under which a cookie replaces an older one of the same identity. */
    public static String keyOf(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path() + "|"
                + cookie.name() + (cookie.hostOnly() ? "|host" : "");
    }

    public synchronized void addAll(Collection<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            String key = keyOf(cookie);
            cookies.remove(key);
            cookies.put(key, cookie);
        }
    }

    /** The cookies held now, in the order they were added. */
    public synchronized List<Cookie> getAll() {
        return new ArrayList<>(cookies.values());
    }

    /** Drops the cookies that have expired and returns them. */
    public synchronized List<Cookie> removeExpired(long now) {
        List<Cookie> removed = new ArrayList<>();
        for (Iterator<Cookie> it = cookies.values().iterator(); it.hasNext(); ) {
            Cookie cookie = it.next();
            if (cookie.expiresAt() < now) {
                removed.add(cookie);
                it.remove();
            }
        }
        return removed;
    }
}
