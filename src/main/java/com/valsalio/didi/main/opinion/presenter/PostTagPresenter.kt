/*
 * Fetches the post tags in one request, without paging, and forwards the list, which may be null,
 * to the view if it is still attached.
 */
package com.valsalio.didi.main.opinion.presenter

import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.mvp.BasePresenter
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.main.opinion.contract.PostTagContract
import com.valsalio.didi.model.HotTag

class PostTagPresenter : BasePresenter<PostTagContract.View>(), PostTagContract.Presenter {

    override fun getPostTag() {
        addSubscribe(create(ApiService::class.java).getPostTag(), object : BaseObserver<List<HotTag>>(view) {
            override fun onSuccess(t: List<HotTag>?) {
                view?.onPostTag(t)
            }
        })
    }
}
