package com.valsalio.didi.main.opinion.contract

import com.valsalio.didi.base.mvp.IView
import com.valsalio.didi.model.BlogMessage

interface BlogMessageContract {

    interface View : IView {
        /**
         * The notice flags of the comment, share and like lists.
         */
        fun onMessageDot(data: BlogMessage?)
    }

    interface Presenter {
        fun getMessageDot()
    }
}
