/*
 * Adds a paged user search by keyword to the post search contract; the page number asked for comes
 * back with the users.
 */
package com.valsalio.didi.main.opinion.contract

import com.valsalio.didi.model.BlogSearchUser

interface SearchAllContract {

    /**
     * Posts and users found by a keyword.
     */
    interface View : SearchSquareContract.View {
        fun onSearchUserList(pageNo: Int, data: List<BlogSearchUser>?)
    }

    interface Presenter : SearchSquareContract.Presenter {
        fun getSearchUserList(pageNo: Int, keyword: String)
    }
}
