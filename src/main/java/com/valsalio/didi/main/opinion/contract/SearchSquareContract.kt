package com.valsalio.didi.main.opinion.contract

import com.valsalio.didi.model.SquareList

interface SearchSquareContract {

    /**
     * Posts found by a keyword, with the feed callbacks for the rows.
     */
    interface View : SquareContract.View {
        fun onSearchSquareList(pageNo: Int, data: SquareList?)
    }

    interface Presenter : SquareContract.Presenter {
        fun getSearchSquareList(pageNo: Int, keyword: String)
    }
}
