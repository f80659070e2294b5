/*
 * Publishes a new post as a multipart request. The text fields arrive already wrapped as
 * RequestBody parts and the attachments as a list of MultipartBody.Part, and all of them are
 * forwarded in one call whose success result goes to the view. The class extends BasePresenter
 * directly, so none of SquarePresenter's actions are available here.
 */
package com.valsalio.didi.main.opinion.presenter

import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.mvp.BasePresenter
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.main.opinion.contract.PostBlogContract
import okhttp3.MultipartBody
import okhttp3.RequestBody

class PostBlogPresenter : BasePresenter<PostBlogContract.View>(), PostBlogContract.Presenter {

    override fun postBlog(
        content: RequestBody,
        origin: RequestBody,
        poster: RequestBody,
        limitsOfAuthority: RequestBody,
        invitationLabelIds: RequestBody,
        invitationLabelName: RequestBody,
        parts: MutableList<MultipartBody.Part>
    ) {
        addSubscribe(
            create(ApiService::class.java).postBlog(
                content,
                origin,
                poster,
                limitsOfAuthority,
                invitationLabelIds,
                invitationLabelName,
                parts
            ), object : BaseObserver<Any>(view) {
                override fun onSuccess(t: Any?) {
                    view?.onPostBlog(t)

                }
            })
    }
}
