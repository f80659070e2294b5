package com.valsalio.didi.main.opinion.contract

import com.valsalio.didi.model.SquareList

interface MyLikeContract {

    /**
     * The posts I liked, shown like the square feed; the page number comes back with the list.
     */
    interface View : SquareContract.View {
        fun onMyLikeList(pageNo: Int, data: SquareList?)
    }

    interface Presenter : SquareContract.Presenter {
        fun getMyLikeList(pageNo: Int)
    }
}
