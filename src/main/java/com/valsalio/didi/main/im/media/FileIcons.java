/*
 * Maps a file name to a drawable by its extension. A static table is filled once in the class
 * initializer, one entry per extension. bigIcon looks up the lowercased text after the last dot
 * and returns the unknown-file icon for anything not in the table.
 */
package com.valsalio.didi.main.im.media;

import android.text.TextUtils;

import com.valsalio.didi.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Picks the icon of a file row from the file name's extension.
 */
public class FileIcons {
    private static final Map<String, Integer> BIG_ICONS = new HashMap<>();

    static {
        put(R.drawable.conv_file_word, "doc", "docx", "wps", "rtf");
        put(R.drawable.conv_file_excel, "xls", "xlsx", "csv", "et");
        put(R.drawable.conv_file_ppt, "ppt", "pptx", "dps");
        put(R.drawable.conv_file_pdf, "pdf");
        put(R.drawable.conv_file_text, "txt", "log", "md", "json", "xml");
        put(R.drawable.conv_file_zip, "zip", "rar", "7z", "tar", "gz");
        put(R.drawable.conv_file_image, "jpg", "jpeg", "png", "gif", "bmp", "webp");
        put(R.drawable.conv_file_video, "mp4", "avi", "mov", "3gp", "mkv", "mpg", "mpeg", "mpe");
        put(R.drawable.conv_file_audio, "mp3", "wav", "amr", "aac", "m4a", "ogg");
        put(R.drawable.conv_file_apk, "apk");
    }

    /**
     * A later call would overwrite an extension that is already mapped; the lists above repeat
     * none.
     */
    private static void put(int resId, String... extensions) {
        for (String extension : extensions) {
            BIG_ICONS.put(extension, resId);
        }
    }

    public static int bigIcon(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            int dot = fileName.lastIndexOf('.');
            // Requires a dot with at least one character after it, so "report." and "noext" fall
            // through to the unknown icon. ".gitignore" looks up "gitignore", and for
            // "archive.tar.gz" only "gz" is used.
            if (dot >= 0 && dot < fileName.length() - 1) {
                // Locale.ROOT keeps lowercasing independent of the device language, so "PDF"
                // matches "pdf".
                Integer resId = BIG_ICONS.get(fileName.substring(dot + 1).toLowerCase(Locale.ROOT));
                if (resId != null) {
                    return resId;
                }
            }
        }
        return R.drawable.conv_file_unknown;
    }
}
