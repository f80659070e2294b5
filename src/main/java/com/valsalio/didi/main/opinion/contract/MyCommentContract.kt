/*
 * Contract between the comment list screen and its presenter: getMyComment answers through
 * onMyComment, and pushComment answers through onPushComment, which also gets back the text that
 * was sent.
 */
package com.valsalio.didi.main.opinion.contract

import com.valsalio.didi.base.mvp.IView
import com.valsalio.didi.model.CommentList

interface MyCommentContract {

    interface View : IView {
        fun onMyComment(data: CommentList?)

        fun onPushComment(content: String, data: Any?)
    }

    interface Presenter {
        /**
         * type 0 is all, 1 comments to me, 2 comments I wrote.
         */
        fun getMyComment(type: Int, userId: String, pageNo: Int)

        fun pushComment(invitationId: String, content: String, id: String, beReplyUserId: String, beReplyName: String, beReplyImg: String, beReplyContent: String)
    }
}
