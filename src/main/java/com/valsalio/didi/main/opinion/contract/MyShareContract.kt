package com.valsalio.didi.main.opinion.contract

import com.valsalio.didi.base.mvp.IView
import com.valsalio.didi.model.ShareList

interface MyShareContract {

    interface View : IView {
        fun onMyShare(data: ShareList?)
    }

    interface Presenter {
        /**
         * type 0 is all, 1 shares of my posts, 2 shares I made.
         */
        fun getMyShare(type: Int, userId: String, pageNo: Int)
    }
}
