/*
 * Loads the share list for a type, user and page and forwards it, which may be null, to the view.
 * The types are those listed on MyShareContract.getMyShare, and the page number is not passed
 * back.
 */
package com.valsalio.didi.main.opinion.presenter

import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.mvp.BasePresenter
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.main.opinion.contract.MyShareContract
import com.valsalio.didi.model.ShareList

class MySharePresenter : BasePresenter<MyShareContract.View>(), MyShareContract.Presenter {

    override fun getMyShare(type: Int, userId: String, pageNo: Int) {
        addSubscribe(create(ApiService::class.java).getMyShareList(type, userId, pageNo), object : BaseObserver<ShareList>(view) {
            override fun onSuccess(t: ShareList?) {
                view?.onMyShare(t)
            }
        })
    }
}
