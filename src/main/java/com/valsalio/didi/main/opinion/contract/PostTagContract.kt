/*
 * Contract for loading post tags: getPostTag answers through onPostTag with the list, or with
 * null.
 */
package com.valsalio.didi.main.opinion.contract

import com.valsalio.didi.base.mvp.IView
import com.valsalio.didi.model.HotTag

interface PostTagContract {

    interface View : IView {
        fun onPostTag(data: List<HotTag>?)
    }

    interface Presenter {
        fun getPostTag()
    }
}
