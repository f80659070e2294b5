/*
 * Builds a request signature from a parameter map.
 */
package com.valsalio.didi.utils;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

public class HttpReqAddSignUtil {
    public static String getSign(Map<String, Object> map) {
        Set<String> keySet = map.keySet();
        String[] keyArray = keySet.toArray(new String[keySet.size()]);
        Arrays.sort(keyArray);
        StringBuilder sb = new StringBuilder();
        for (String k : keyArray) {
            if ("sign".equals(k)) {
                continue;
            }
            // Keys go in ascending order and any "sign" entry is left out, so {b=2, a=1, sign=x}
            // yields "a=1&b=2&key=" plus the fixed key, before hashing.
            sb.append(k).append("=").append(map.get(k)).append("&");
        }
        sb.append("key=").append("YOUR_SIGN_KEY");
        return Md5Util.md5Decode(sb.toString()).toLowerCase();
    }
}
