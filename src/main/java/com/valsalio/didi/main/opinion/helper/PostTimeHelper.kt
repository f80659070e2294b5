package com.valsalio.didi.main.opinion.helper

import com.valsalio.didi.R
import com.valsalio.didi.app.MainApp

object PostTimeHelper {

    // "0" shows only the description; "day" keeps the bare value; anything else becomes "<value> <unit><before>"
    fun getPostTime(postTime: String, postTimeDesc: String?): String? {
        // Only the exact string "0" takes the first branch. A null postTimeDesc in the else branch
        // is concatenated as the text "null".
        return when (postTime) {
            "0" -> postTimeDesc
            else -> when (postTimeDesc) {
                "day" -> postTime
                else -> postTime + " " + postTimeDesc + MainApp.context.getString(R.string.before)
            }
        }
    }
}
