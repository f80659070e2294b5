package com.valsalio.didi.utils;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * Chinese to pinyin, for sorting names and taking their index letter.
 */
public class Cn2Spell {

    private static Transliterator transliterator;

    /**
     * The pinyin of the text without tones or spaces, lower case ("张三" gives "zhangsan"); other
     * characters are kept ("Tom" gives "Tom"). Null gives "".
     */
    public static synchronized String getPinYin(String text) {
        if (text == null) {
            return "";
        }
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            String ch = new String(Character.toChars(codePoint));
            if (Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HAN) {
                result.append(transliterator.transliterate(ch).replace(" ", "").toLowerCase(Locale.ROOT));
            } else {
                result.append(ch);
            }
            i += Character.charCount(codePoint);
        }
        return result.toString();
    }
}
