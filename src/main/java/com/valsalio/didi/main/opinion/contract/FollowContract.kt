package com.valsalio.didi.main.opinion.contract

import com.valsalio.didi.model.SquareList

interface FollowContract {

    /**
     * The feed of the users one follows; the page number comes back with the list.
     */
    interface View : SquareContract.View {
        fun onFollowList(pageNo: Int, data: SquareList?)
    }

    interface Presenter : SquareContract.Presenter {
        fun getFollowList(pageNo: Int)
    }
}
