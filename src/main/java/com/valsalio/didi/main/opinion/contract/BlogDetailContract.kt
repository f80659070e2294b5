/*
 * Declares the blog detail screen's contract on top of the square feed contract. It covers loading
 * one blog, loading a page of its comments, and posting a comment, each with a matching view
 * callback.
 */
package com.valsalio.didi.main.opinion.contract

import com.valsalio.didi.model.CommentList
import com.valsalio.didi.model.SquareList

interface BlogDetailContract {

    interface View : SquareContract.View {
        fun onBlogDetail(data: SquareList.RowsBean?)

        fun onAllComment(pageNumber: Int, data: CommentList?)

        fun onPushComment(content: String, data: Any?)
    }

    interface Presenter : SquareContract.Presenter {
        fun getBlogDetail(blogId: String)

        fun getAllComment(invitationId: String, pageNo: Int)

        /**
         * The comment text goes with the comment's id and the be-reply user's id, name, image and
         * content.
         */
        fun pushComment(invitationId: String, content: String, id: String, beReplyUserId: String, beReplyName: String, beReplyImg: String, beReplyContent: String)
    }
}
