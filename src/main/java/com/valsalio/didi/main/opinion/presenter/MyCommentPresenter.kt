/*
 * Loads the comments of a given type, user and page, and sends a reply to a comment. Each request
 * is subscribed through addSubscribe, and its result goes to the view if one is still attached.
 */
package com.valsalio.didi.main.opinion.presenter

import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.mvp.BasePresenter
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.main.opinion.contract.MyCommentContract
import com.valsalio.didi.model.CommentList

class MyCommentPresenter : BasePresenter<MyCommentContract.View>(), MyCommentContract.Presenter {

    override fun getMyComment(type: Int, userId: String, pageNo: Int) {
        addSubscribe(create(ApiService::class.java).getMyReply(type, userId, pageNo), object : BaseObserver<CommentList>(view) {
            override fun onSuccess(t: CommentList?) {
                view?.onMyComment(t)
            }
        })
    }

    /**
     * The API call takes id first and invitationId second, an order unlike this method's. On
     * success the view gets back the text it sent along with the server's answer.
     */
    override fun pushComment(
        invitationId: String,
        content: String,
        id: String,
        beReplyUserId: String,
        beReplyName: String,
        beReplyImg: String,
        beReplyContent: String
    ) {
        // No view here: the list's refresh indicator is not the place to show a reply being sent.
        addSubscribe(
            create(ApiService::class.java).pushComment(
                id, invitationId, content, beReplyUserId,
                beReplyName, beReplyImg, beReplyContent
            ), object : BaseObserver<Any>() {
                override fun onSuccess(t: Any?) {
                    view?.onPushComment(content, t)
                }
            }
        )
    }
}
