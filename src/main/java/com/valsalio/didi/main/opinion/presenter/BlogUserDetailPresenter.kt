/*
 * Loads a user's posts page by page and their follow counts, and deletes a post. Each request is
 * registered with addSubscribe, and its success handler forwards the result to the view. Shared
 * post actions are inherited from SquarePresenter.
 */
package com.valsalio.didi.main.opinion.presenter

import com.valsalio.didi.api.ApiService
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.main.opinion.contract.BlogUserDetailContract
import com.valsalio.didi.model.FollowCount
import com.valsalio.didi.model.SquareList

class BlogUserDetailPresenter: SquarePresenter<BlogUserDetailContract.View>(),BlogUserDetailContract.Presenter {

    override fun getUserDetail(userInfoId: String, pageNo: Int) {
        addSubscribe(create(ApiService::class.java).getUserDetail(userInfoId,pageNo),
            object :BaseObserver<SquareList>(view){
                override fun onSuccess(t: SquareList?) {
                    view?.onUserDetail(pageNo, t)
                }
            })
    }

    override fun getFollowCount(userInfoId: String) {
        // Unlike the one in getUserDetail, this observer and the one in delInvitation are built
        // without the view.
        addSubscribe(create(ApiService::class.java).getFollowCount(userInfoId),object :BaseObserver<FollowCount>(){
            override fun onSuccess(t: FollowCount?) {
                view?.onFollowCount(t)
            }
        })
    }

    override fun delInvitation(invitationId: String) {
        addSubscribe(create(ApiService::class.java).delInvitation(invitationId),object :BaseObserver<Any?>(){
            override fun onSuccess(t: Any?) {
                // The response body is dropped; the view is only told that the delete succeeded.
                view?.delSuccess()
            }
        })
    }
}
