/*
 * Maps an integer status code to a localized label and a text color and writes both onto the given
 * TextView, using the Context only to look up resources; nothing is returned or stored.
 */
package com.valsalio.didi.utils

import android.content.Context
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.valsalio.didi.R

class AuthLevelUtil {
    companion object {
        /**
         * Codes 0 and 2 share the gray label. Any code other than -1, 0, 1, 2 or 3 matches no
         * branch, so the view keeps its previous text and color.
         */
        fun getAuthLevelString(context: Context, textView: TextView, status: Int) {
            when (status) {
                0, 2 -> {
                    textView.text = context.getString(R.string.no_authenticated)
                    textView.setTextColor(ContextCompat.getColor(context, R.color.btn_login_gray))
                }
                1 -> {
                    textView.text = context.getString(R.string.checking)
                    textView.setTextColor(ContextCompat.getColor(context, R.color.btn_login_blue))
                }
                -1 -> {
                    textView.text = context.getString(R.string.authenticated)
                    textView.setTextColor(ContextCompat.getColor(context, R.color.safe_level_high))
                }
                3->{
                    textView.text = context.getString(R.string.reject)
                    textView.setTextColor(ContextCompat.getColor(context, R.color.reject))
                }
            }
        }
    }
}
