/*
 * Drives the blog detail screen. Each method builds an ApiService request, registers it with
 * addSubscribe alongside a BaseObserver, and on success hands the result to the view. Listing,
 * liking, following, sharing and translation are inherited from SquarePresenter.
 */
package com.valsalio.didi.main.opinion.presenter

import com.valsalio.didi.api.ApiService
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.main.opinion.contract.BlogDetailContract
import com.valsalio.didi.model.CommentList
import com.valsalio.didi.model.SquareList

class BlogDetailPresenter : SquarePresenter<BlogDetailContract.View>(), BlogDetailContract.Presenter {

    override fun getBlogDetail(blogId: String) {
        val map = mutableMapOf("id" to blogId)
        addSubscribe(create(ApiService::class.java).getBlogDetail(map), object : BaseObserver<List<SquareList.RowsBean>>(view) {
            override fun onSuccess(t: List<SquareList.RowsBean>?) {
                // A null response skips the callback; otherwise only the first row of the list
                // reaches the view.
                t?.run { view?.onBlogDetail(this[0]) }
            }
        })
    }


    override fun getAllComment(invitationId: String, pageNo: Int) {
        addSubscribe(create(ApiService::class.java).getAllComment(invitationId, pageNo), object : BaseObserver<CommentList>(view) {
            override fun onSuccess(t: CommentList?) {
                // pageNo is handed back so the view knows which page these comments belong to.
                view?.onAllComment(pageNo, t)
            }
        })
    }


    override fun pushComment(
        invitationId: String,
        content: String,
        id: String,
        beReplyUserId: String,
        beReplyName: String,
        beReplyImg: String,
        beReplyContent: String
    ) {
        // The API receives id before invitationId, which differs from this method's own parameter
        // order, so the arguments match by position.
        addSubscribe(
            create(ApiService::class.java).pushComment(
                id, invitationId, content, beReplyUserId,
                beReplyName, beReplyImg, beReplyContent
            ), object : BaseObserver<Any>(view) {
                override fun onSuccess(t: Any?) {
                    view?.onPushComment(content, t)
                }
            }
        )
    }
}
