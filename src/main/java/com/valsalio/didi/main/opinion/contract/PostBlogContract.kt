/*
 * Declares a single multipart post request and the callback that receives its result; every text
 * field is sent as a RequestBody, with attached files as separate parts.
 */
package com.valsalio.didi.main.opinion.contract

import com.valsalio.didi.base.mvp.IView

import okhttp3.MultipartBody
import okhttp3.RequestBody

interface PostBlogContract {

    interface View : IView {
        fun onPostBlog(data: Any?)
    }

    interface Presenter {
        fun postBlog(content: RequestBody, origin: RequestBody, poster: RequestBody, limitsOfAuthority: RequestBody, invitationLabelIds: RequestBody, invitationLabelName: RequestBody, parts: MutableList<MultipartBody.Part>)
    }
}
