package com.valsalio.didi.utils

import android.widget.ImageView
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

object ViewUtil {

    /**
     * Shows a currency icon: an SVG data URL or an image address, as GlideUtils loads them.
     */
    fun changeHeader(imageView: ImageView, url: String?) {
        if (!url.isNullOrEmpty()) {
            GlideUtils.loadDontAnimate(url, imageView)
        }
    }

    /**
     * Amounts with two decimals: 65 gives "65.00".
     */
    fun getFormat(): DecimalFormat = getFormat(2)

    /**
     * Amounts with exactly this many decimals, rounded half up, with a dot whatever the language.
     */
    fun getFormat(scale: Int): DecimalFormat {
        val format = DecimalFormat(if (scale > 0) "0." + "0".repeat(scale) else "0", DecimalFormatSymbols(Locale.ENGLISH))
        format.roundingMode = RoundingMode.HALF_UP
        return format
    }
}
