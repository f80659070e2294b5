// Stands in for the app's text services: translating a text (translation/...) and the check of a
// text against the sensitive words (contracts/api/group/getSensitiveWordForText).
package com.valsalio.didi.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Translation here is no real translator: it is a glossary lookup. The target is Chinese when the
 * language code starts with "zh", else English. Going to Chinese, each English word or phrase of
 * the glossary (the longest first, any case) is replaced by its Chinese; going to English, the
 * longest Chinese glossary entry at each place is replaced by its English. Everything that is not
 * in the glossary stays as it is, so a text already in the target language comes back unchanged.
 *
 * <p>The sensitive words are the list below; a text holding one of them (any case) is refused
 * with code 010001 and the word in the message.
 */
public class TextArea implements Area {

    /** English and Chinese, in pairs; for a Chinese word with two English ones, the first is used back. */
    private static final String[][] GLOSSARY = {
            {"happy new year", "新年快乐"}, {"good morning", "早上好"}, {"good night", "晚安"},
            {"how are you", "你好吗"}, {"thank you", "谢谢"}, {"see you", "回头见"},
            {"red packet", "红包"}, {"new year", "新年"}, {"hello", "你好"}, {"hi", "嗨"},
            {"goodbye", "再见"}, {"bye", "再见"}, {"thanks", "谢谢"}, {"yes", "是的"}, {"no", "不"},
            {"ok", "好的"}, {"please", "请"}, {"sorry", "对不起"}, {"friends", "朋友们"},
            {"friend", "朋友"}, {"group", "群"}, {"message", "消息"}, {"money", "钱"},
            {"today", "今天"}, {"tomorrow", "明天"}, {"yesterday", "昨天"}, {"time", "时间"},
            {"where", "哪里"}, {"what", "什么"}, {"who", "谁"}, {"why", "为什么"}, {"how", "怎么"},
            {"we", "我们"}, {"they", "他们"}, {"I", "我"}, {"you", "你"}, {"he", "他"}, {"she", "她"},
            {"love", "爱"}, {"like", "喜欢"}, {"eat", "吃"}, {"go", "去"}, {"come", "来"},
            {"home", "家"}, {"work", "工作"}, {"happy", "快乐"}, {"welcome", "欢迎"},
            {"fine", "很好"}, {"good", "好"}, {"bad", "坏"}, {"big", "大"}, {"small", "小"},
            {"and", "和"}, {"is", "是"}, {"very", "很"}, {"now", "现在"}, {"wait", "等"},
            {"later", "稍后"}, {"chat", "聊天"}, {"phone", "电话"}, {"picture", "图片"},
            {"video", "视频"}, {"night", "晚上"}, {"morning", "早上"}, {"world", "世界"},
    };

    private static final String[] SENSITIVE = {
            "gambling", "casino", "porn", "narcotics", "drug dealer", "terrorist", "scam",
            "赌博", "色情", "毒品", "诈骗", "恐怖分子", "枪支",
    };

    private static final Pattern WORD = Pattern.compile("[A-Za-z']+");

    private final Set<String> sensitive = new LinkedHashSet<>();
    private final Map<String, String> toZh = new LinkedHashMap<>();
    private final Map<String, String> toEn = new LinkedHashMap<>();

    @Override
    public void register(Routes r, State s) {
        for (String w : SENSITIVE) {
            sensitive.add(w.toLowerCase(Locale.ROOT));
        }
        for (String[] g : GLOSSARY) {
            toZh.putIfAbsent(g[0].toLowerCase(Locale.ROOT), g[1]);
            toEn.putIfAbsent(g[1], g[0]);
        }

        // text, to (a language code): the text in that language by the glossary rule above
        r.post("translation/translation/translationText", req -> {
            req.user();
            String text = req.require("text");
            String to = req.param("to");
            boolean zh = to != null && to.toLowerCase(Locale.ROOT).startsWith("zh");
            return zh ? toChinese(text) : toEnglish(text);
        });
        // param: a text; answers it when it holds no sensitive word
        r.post("contracts/api/group/getSensitiveWordForText", req -> {
            req.user();
            String text = req.require("param");
            requireClean(text);
            return text;
        });
    }

    /** Refuses a text that holds a sensitive word. */
    public void requireClean(String text) {
        String t = text.toLowerCase(Locale.ROOT);
        for (String w : sensitive) {
            if (t.contains(w)) {
                throw new ApiError(ApiError.PARAM, "the text holds the sensitive word \"" + w + "\"");
            }
        }
    }

    /** English words and phrases of the glossary replaced by their Chinese, longest phrase first. */
    private String toChinese(String text) {
        List<int[]> words = new ArrayList<>();
        Matcher m = WORD.matcher(text);
        while (m.find()) {
            words.add(new int[]{m.start(), m.end()});
        }
        StringBuilder out = new StringBuilder();
        int pos = 0;
        for (int i = 0; i < words.size(); ) {
            int taken = 0;
            String zh = null;
            // up to three words, separated by blanks only
            for (int n = Math.min(3, words.size() - i); n >= 1 && zh == null; n--) {
                boolean blanksOnly = true;
                for (int k = i; k < i + n - 1; k++) {
                    blanksOnly &= text.substring(words.get(k)[1], words.get(k + 1)[0]).trim().isEmpty();
                }
                if (!blanksOnly) {
                    continue;
                }
                String phrase = text.substring(words.get(i)[0], words.get(i + n - 1)[1]).replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
                zh = toZh.get(phrase);
                taken = n;
            }
            if (zh == null) {
                i++;
                continue;
            }
            out.append(text, pos, words.get(i)[0]).append(zh);
            pos = words.get(i + taken - 1)[1];
            i += taken;
        }
        return out.append(text.substring(pos)).toString();
    }

    /** The longest Chinese glossary entry at each place replaced by its English. */
    private String toEnglish(String text) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            String hit = null;
            for (String zh : toEn.keySet()) {
                if (text.startsWith(zh, i) && (hit == null || zh.length() > hit.length())) {
                    hit = zh;
                }
            }
            if (hit == null) {
                out.append(text.charAt(i));
                i++;
                continue;
            }
            String en = toEn.get(hit);
            if (out.length() > 0 && Character.isLetterOrDigit(out.charAt(out.length() - 1))) {
                out.append(' ');
            }
            out.append(en);
            i += hit.length();
            if (i < text.length() && Character.isLetterOrDigit(text.charAt(i))) {
                out.append(' ');
            }
        }
        return out.toString();
    }
}
