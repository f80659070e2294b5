package com.valsalio.didi.main.opinion.contract

import com.valsalio.didi.base.mvp.IView
import com.valsalio.didi.model.LikeList

interface LikeMyContract {

    /**
     * Likes other users gave to my posts.
     */
    interface View : IView {
        fun onLikeMyList(data: LikeList?)
    }

    interface Presenter {
        fun getLikeMyList(pageNo: Int)
    }
}
