/*
 * Searches posts by keyword, one page per call, on top of the feed presenter's requests; the view
 * gets the page number back with the list.
 */
package com.valsalio.didi.main.opinion.presenter

import com.valsalio.didi.api.ApiService
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.main.opinion.contract.SearchSquareContract
import com.valsalio.didi.model.SquareList

/**
 * Open and generic so the "all" search presenter adds the user search on top.
 */
open class SearchSquarePresenter<V : SearchSquareContract.View> : SquarePresenter<V>(), SearchSquareContract.Presenter {

    override fun getSearchSquareList(pageNo: Int, keyword: String) {
        // The API call takes the keyword before the page number, the reverse of this method's
        // parameters.
        addSubscribe(create(ApiService::class.java).getSearchSquareList(keyword, pageNo), object : BaseObserver<SquareList>(view) {
            override fun onSuccess(t: SquareList?) {
                view?.onSearchSquareList(pageNo, t)
            }
        })
    }
}
