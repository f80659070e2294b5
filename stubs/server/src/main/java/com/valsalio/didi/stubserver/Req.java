// Stands in for the app's server: one request, with its fields and its user.
package com.valsalio.didi.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import io.javalin.http.Context;
import io.javalin.http.UploadedFile;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app sends its fields in the query (Retrofit's {@code @Query}), as a form
 * ({@code @Field}, {@code @FieldMap}) or as text parts of a multipart body; {@link #param} reads
 * all three, the query first.
 */
public final class Req {
    public final Context ctx;
    public final State state;
    private Map<String, List<String>> form;

    Req(Context ctx, State state) {
        this.ctx = ctx;
        this.state = state;
    }

    /** The first of the names that the request carries with a non-blank value, else null. */
    public String param(String... names) {
        for (String n : names) {
            String v = ctx.queryParam(n);
            if (v == null) {
                List<String> f = form().get(n);
                v = f == null || f.isEmpty() ? null : f.get(0);
            }
            if (v != null && !v.trim().isEmpty()) {
                return v.trim();
            }
        }
        return null;
    }

    /** {@link #param}, refused with {@link ApiError#PARAM} when absent. */
    public String require(String... names) {
        String v = param(names);
        if (v == null) {
            throw new ApiError(ApiError.PARAM, "missing " + String.join(" or ", names));
        }
        return v;
    }

    public int intParam(String name, int def) {
        String v = param(name);
        if (v == null) {
            return def;
        }
        try {
            return (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw new ApiError(ApiError.PARAM, name + " must be a number");
        }
    }

    public long longParam(String name, long def) {
        String v = param(name);
        if (v == null) {
            return def;
        }
        try {
            return new BigDecimal(v).longValue();
        } catch (NumberFormatException e) {
            throw new ApiError(ApiError.PARAM, name + " must be a number");
        }
    }

    /** A required amount, refused unless it is a positive number. */
    public BigDecimal amount(String name) {
        try {
            BigDecimal a = new BigDecimal(require(name));
            if (a.signum() <= 0) {
                throw new ApiError(ApiError.PARAM, name + " must be positive");
            }
            return a;
        } catch (NumberFormatException e) {
            throw new ApiError(ApiError.PARAM, name + " must be a number");
        }
    }

    /** Every field of the request (query, then form), first value of each. */
    public Map<String, String> params() {
        Map<String, String> out = new LinkedHashMap<>();
        form().forEach((k, v) -> {
            if (!v.isEmpty()) {
                out.put(k, v.get(0));
            }
        });
        ctx.queryParamMap().forEach((k, v) -> {
            if (!v.isEmpty()) {
                out.put(k, v.get(0));
            }
        });
        return out;
    }

    private Map<String, List<String>> form() {
        if (form == null) {
            String type = ctx.contentType();
            boolean hasForm = type != null && (type.startsWith("application/x-www-form-urlencoded")
                    || type.startsWith("multipart/"));
            form = hasForm ? ctx.formParamMap() : Map.of();
        }
        return form;
    }

    /** The body as JSON (for {@code @Body} requests), or null when there is none. */
    public JsonElement json() {
        String b = ctx.body();
        if (b == null || b.trim().isEmpty()) {
            return null;
        }
        try {
            return JsonParser.parseString(b);
        } catch (RuntimeException e) {
            throw new ApiError(ApiError.PARAM, "body is not JSON");
        }
    }

    /** The files of a multipart body (all parts, or those of one name). */
    public List<UploadedFile> files(String... name) {
        return name.length == 0 ? ctx.uploadedFiles() : ctx.uploadedFiles(name[0]);
    }

    public String header(String name) {
        return ctx.header(name);
    }

    /** The token the request came with ({@code Authorization} header). */
    public String token() {
        String t = ctx.header("Authorization");
        return t == null || t.trim().isEmpty() ? null : t.trim();
    }

    /** The user of the token, or null. */
    public User userOrNull() {
        return state.userOfToken(token());
    }

    /** The user of the token; refused with {@link ApiError#TOKEN} (the app then logs out). */
    public User user() {
        User u = userOrNull();
        if (u == null) {
            throw new ApiError(ApiError.TOKEN, token() == null ? "not logged in" : "login expired");
        }
        return u;
    }

    /** "http://host:port" as the request named it, for URLs of served files. */
    public String baseUrl() {
        String host = ctx.host();
        if (host == null || host.isEmpty()) {
            host = "127.0.0.1:" + ctx.port();
        }
        return ctx.scheme() + "://" + host;
    }
}
