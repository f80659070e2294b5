/*
 * Pairs each feed request the presenter can make (banner, a page of posts, follow, share,
 * translate, like) with a view callback that receives the server result. The page number is passed
 * back for list pages so the view can tell a first page from a later one.
 */
package com.valsalio.didi.main.opinion.contract

import com.valsalio.didi.base.mvp.IView
import com.valsalio.didi.model.BannerBean
import com.valsalio.didi.model.SquareList

interface SquareContract {

    interface View : IView {
        fun onShowBanner(data: ArrayList<BannerBean>?)
        fun onSquareList(pageNo: Int, data: SquareList?)

        fun onPushFollow(data: Any?)

        fun onPushShare(data: Any?)

        fun onTranslateText(data: String?)

        fun onLikeResult(data: Any?)
    }

    interface Presenter {
        fun getBanner()
        fun getSquareList(pageNo: Int)

        /**
         * FollowFragment sends "1" to follow and "0" to unfollow.
         */
        fun pushFollow(focusStatus: String, focusUserId: String)

        fun pushShare(invitationId: String)

        fun getTranslateText(text: String, to: String)

        fun putLike(invitationId: String)
    }
}
