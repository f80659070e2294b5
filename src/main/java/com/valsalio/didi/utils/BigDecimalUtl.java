package com.valsalio.didi.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact arithmetic on amounts sent as text. Rounding is half up; an empty or missing amount
 * counts as 0.
 */
public class BigDecimalUtl {

    /**
     * The amount with exactly this many decimals, as plain text: ("1.123456789", 8) gives
     * "1.12345679", ("5", 2) gives "5.00".
     */
    public static String round(String value, int scale) {
        return decimal(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    public static double round(double value, int scale) {
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    public static BigDecimal add(String v1, String v2) {
        return decimal(v1).add(decimal(v2));
    }

    public static BigDecimal mul(String v1, String v2) {
        return decimal(v1).multiply(decimal(v2));
    }

    /**
     * v1 / v2 with this many decimals, as plain text.
     */
    public static String div(String v1, String v2, int scale) {
        return decimal(v1).divide(decimal(v2), scale, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * True when v1 is greater than or equal to v2 (for example a balance against a price).
     */
    public static boolean compare(String v1, String v2) {
        return decimal(v1).compareTo(decimal(v2)) >= 0;
    }

    private static BigDecimal decimal(String value) {
        return TextUtils.isEmpty(value) ? BigDecimal.ZERO : new BigDecimal(value.trim());
    }
}
