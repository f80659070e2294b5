/*
 * Adds the paged user search to the post search presenter, so one presenter serves both posts and
 * users.
 */
package com.valsalio.didi.main.opinion.presenter

import com.valsalio.didi.api.ApiService
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.main.opinion.contract.SearchAllContract
import com.valsalio.didi.model.BlogSearchUser

class SearchAllPresenter : SearchSquarePresenter<SearchAllContract.View>(), SearchAllContract.Presenter {

    override fun getSearchUserList(pageNo: Int, keyword: String) {
        // The API takes the keyword before the page; pageNo is captured so the answer carries the
        // page that was asked for.
        addSubscribe(create(ApiService::class.java).getSearchUserList(keyword, pageNo), object : BaseObserver<List<BlogSearchUser>>(view) {
            override fun onSuccess(t: List<BlogSearchUser>?) {
                view?.onSearchUserList(pageNo, t)
            }
        })
    }
}
