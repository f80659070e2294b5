/*
 * Base presenter for post feeds. It fetches pages of posts and sends like, follow, share and
 * translation requests, each registered through addSubscribe with a BaseObserver that forwards the
 * raw result to the view. The type parameter lets subclasses bind richer views that extend
 * SquareContract.View while reusing all of these actions.
 */
package com.valsalio.didi.main.opinion.presenter

import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.mvp.BasePresenter
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.main.opinion.contract.SquareContract
import com.valsalio.didi.model.SquareList

open class SquarePresenter<V : SquareContract.View> : BasePresenter<V>(), SquareContract.Presenter {

    override fun getBanner() {
    }

    override fun getSquareList(pageNo: Int) {

        addSubscribe(
            create(ApiService::class.java).getSquareList(pageNo),
            object : BaseObserver<SquareList>(view) {
                override fun onSuccess(t: SquareList?) {
                    view?.onSquareList(pageNo, t)
                }
            })
    }

    /**
     * The like, follow and share observers are built without the view, unlike the list and
     * translation observers.
     */
    override fun putLike(invitationId: String) {
        addSubscribe(create(ApiService::class.java).putLike(invitationId),object :BaseObserver<Any>(){

            override fun onSuccess(t: Any?) {
                view?.onLikeResult(t)
            }
        })
    }

    /**
     * focusStatus is forwarded unchanged, and the response is passed straight to the view without
     * being inspected here.
     */
    override fun pushFollow(focusStatus: String, focusUserId: String) {
        addSubscribe(create(ApiService::class.java).pushFollow(focusStatus, focusUserId),object :BaseObserver<Any>(){
            override fun onSuccess(t: Any?) {
                view?.onPushFollow(t)
            }
        })
    }

    override fun pushShare(invitationId: String) {
        addSubscribe(create(ApiService::class.java).pushShare(invitationId),object :BaseObserver<Any>(){
            override fun onSuccess(t: Any?) {
                view?.onPushShare(t)
            }
        })
    }

    /**
     * text and to are sent as given; the resulting string, which may be null, goes to the view.
     */
    override fun getTranslateText(text: String, to:String) {
        addSubscribe(create(ApiService::class.java).getTranslateText(text, to), object :BaseObserver<String>(view){
            override fun onSuccess(t: String?) {
                view?.onTranslateText(t)
            }
        })
    }

}
