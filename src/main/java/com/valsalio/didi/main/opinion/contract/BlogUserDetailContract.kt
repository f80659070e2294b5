package com.valsalio.didi.main.opinion.contract

import com.valsalio.didi.model.FollowCount
import com.valsalio.didi.model.SquareList

interface BlogUserDetailContract {

    /**
     * A user's page: the feed callbacks for the user's own posts, plus the follow counts and the
     * deletion of an own post.
     */
    interface View : SquareContract.View {
        fun onUserDetail(pageNumber: Int, data: SquareList?)

        fun onFollowCount(followCount: FollowCount?)

        fun delSuccess()
    }

    interface Presenter : SquareContract.Presenter {
        fun getUserDetail(userInfoId: String, pageNo: Int)

        fun getFollowCount(userInfoId: String)

        fun delInvitation(invitationId: String)
    }
}
