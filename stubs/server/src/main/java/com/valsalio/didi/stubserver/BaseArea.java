// Stands in for the app's server: the shared paths (base/... and user/param/get): switches, image
// uploads, languages, countries and the app version check.
package com.valsalio.didi.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.javalin.http.UploadedFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

public class BaseArea implements Area {

    /** Country (ISO code) and its telephone area code. */
    private static final String[][] COUNTRIES = {
            {"CN", "86"}, {"HK", "852"}, {"MO", "853"}, {"TW", "886"}, {"JP", "81"}, {"KR", "82"},
            {"SG", "65"}, {"MY", "60"}, {"TH", "66"}, {"VN", "84"}, {"PH", "63"}, {"ID", "62"},
            {"IN", "91"}, {"AE", "971"}, {"RU", "7"}, {"TR", "90"}, {"DE", "49"}, {"FR", "33"},
            {"GB", "44"}, {"ES", "34"}, {"IT", "39"}, {"NL", "31"}, {"US", "1"}, {"CA", "1"},
            {"BR", "55"}, {"AU", "61"}, {"NZ", "64"}, {"ZA", "27"}, {"NG", "234"}, {"EG", "20"},
    };

    /** The languages the app can be switched to, each named in itself. */
    private static final String[][] LANGUAGES = {
            {"en", "English"}, {"zh-CN", "简体中文"}, {"zh-TW", "繁體中文"},
    };

    @Override
    public void register(Routes r, State s) {
        // code: the wanted switches, comma-separated; answers {CODE: "value"} for the known ones
        r.get("user/param/get", req -> {
            JsonObject o = new JsonObject();
            for (String c : req.require("code").split("\\s*,\\s*")) {
                String v = req.state.params.get(c);
                if (v != null) {
                    o.addProperty(c, v);
                }
            }
            return o;
        });

        r.post("base/upload/image/head", this::upload);
        r.post("base/upload/image", this::upload);

        r.get("base/manyLanguage/list", req -> {
            JsonArray out = new JsonArray();
            for (String[] l : LANGUAGES) {
                JsonObject o = new JsonObject();
                o.addProperty("languageCode", l[0]);
                o.addProperty("languageName", l[1]);
                out.add(o);
            }
            return out;
        });

        // country names in the language of the request's Content-Language
        r.get("base/country/list", req -> {
            Locale in = locale(req.header("Content-Language"));
            JsonArray out = new JsonArray();
            for (String[] c : COUNTRIES) {
                JsonObject o = new JsonObject();
                o.addProperty("name", new Locale("", c[0]).getDisplayCountry(in));
                o.addProperty("areaCode", c[1]);
                o.addProperty("countryCode", c[0]);
                out.add(o);
            }
            return out;
        });

        r.get("base/sys/version/get", req -> newerVersion(req, ""));
        r.get("base/sys/version/get/category", req -> newerVersion(req, req.require("category")));
    }

    /** The multipart part "file" (or the first file); answers {path: its URL here}. */
    private Object upload(Req req) throws IOException {
        User u = req.user();
        List<UploadedFile> files = req.files("file");
        if (files.isEmpty()) {
            files = req.files();
        }
        if (files.isEmpty()) {
            throw new ApiError(ApiError.PARAM, "no file sent");
        }
        UploadedFile f = files.get(0);
        byte[] bytes;
        try (InputStream in = f.getContent()) {
            bytes = in.readAllBytes();
        }
        if (bytes.length == 0) {
            throw new ApiError(ApiError.PARAM, "the file is empty");
        }
        State.StoredFile stored = req.state.storeFile(u.userId, f.getFilename(), f.getContentType(), bytes);
        JsonObject o = new JsonObject();
        o.addProperty("path", stored.url(req));
        return o;
    }

    /** The version published for the category, when it is newer than {@code currentVersion}; else
     *  no data (the app then says it is up to date). */
    private static Object newerVersion(Req req, String category) {
        int current = req.intParam("currentVersion", 0);
        State.Version v = req.state.versions.get(category);
        if (v == null || v.versionCode <= current) {
            return null;
        }
        JsonObject o = new JsonObject();
        o.addProperty("versionCode", v.versionCode);
        o.addProperty("appVersion", String.join(".", String.valueOf(v.versionCode).split("")));
        o.addProperty("forceUpgrade", v.forceUpgrade);
        o.addProperty("download", v.download);
        o.addProperty("upgradeDesc", v.upgradeDesc);
        return o;
    }

    private static Locale locale(String header) {
        if (header == null || header.trim().isEmpty()) {
            return Locale.ENGLISH;
        }
        return Locale.forLanguageTag(header.split(",")[0].trim().replace('_', '-'));
    }

    /** The English name of a country, by its ISO code or else by its area code (null when unknown). */
    static String countryName(String countryCode, String areaCode) {
        for (String[] c : COUNTRIES) {
            if (c[0].equalsIgnoreCase(countryCode == null ? "" : countryCode)) {
                return new Locale("", c[0]).getDisplayCountry(Locale.ENGLISH);
            }
        }
        for (String[] c : COUNTRIES) {
            if (c[1].equals(areaCode)) {
                return new Locale("", c[0]).getDisplayCountry(Locale.ENGLISH);
            }
        }
        return null;
    }
}
