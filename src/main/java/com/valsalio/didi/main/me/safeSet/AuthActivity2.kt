/*
 * Lets the user pick one picture for each side of the document, uploads each as soon as it is
 * picked, and submits the two server paths. Both sides go through toAlbum and onActivityResult,
 * where their request code tells them apart, and then through upLoadImg and setImg. frontImg and
 * backImg hold server paths, not local files. They are shared by setImg, which gates submit, and
 * toSubmit, which sends them. Pictures from an earlier submission fill both at start, so only a
 * side being replaced has to be uploaded again.
 */
package com.valsalio.didi.main.me.safeSet

import android.content.Intent

import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.model.UploadImageBean
import com.valsalio.didi.utils.GlideEngine
import com.valsalio.didi.utils.GlideUtils
import com.valsalio.didi.utils.MyToast
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_auth_2.*

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Secondary identity verification (step 2): pictures of the front and the back of the document.
 * Each picked picture is uploaded at once; submit sends both addresses and, on success, closes
 * with SafeSetActivity.AUTH_ID_LEVEL_RESULT_CODE.
 */
class AuthActivity2 : BaseActivity() {
    companion object {
        /**
         * The two distinct codes let one onActivityResult tell which side a picked picture belongs
         * to.
         */
        private const val FRONT_REQUEST_CODE = 188
        private const val BACK_REQUEST_CODE = 909
    }

    /**
     * Empty until that side has a server path, either from the earlier submission or from a
     * finished upload.
     */
    private var frontImg = ""
    private var backImg = ""

    override fun getLayoutResId(): Int {
        return R.layout.activity_auth_2
    }

    override fun initView() {
        initToolbar(false, R.string.me_id_authenticated_2, R.drawable.ic_back)
        rl_front.setOnClickListener {
            toAlbum(FRONT_REQUEST_CODE)
        }
        rl_back.setOnClickListener {
            toAlbum(BACK_REQUEST_CODE)
        }
        btn_submit.setOnClickListener {
            toSubmit()
        }
    }

    override fun initData() {
        super.initData()
        getIdAuthInfo()
    }

    /**
     * Pictures sent before (e.g. a rejected submission) are shown and kept until replaced.
     */
    private fun getIdAuthInfo() {
        RetrofitClient.get().retrofit.create(ApiService::class.java).getIdAuthInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<IdentityAuthBean>() {
                override fun onSuccess(data: IdentityAuthBean?) {
                    // A side missing from the response stays empty and keeps submit disabled.
                    // There is no error handler here, so a failed request leaves both sides empty.
                    data?.frontImg?.let { setImg(true, it) }
                    data?.backImg?.let { setImg(false, it) }
                }
            })
    }

    /**
     * Submit is enabled once both sides have an uploaded picture.
     */
    private fun setImg(isFront: Boolean, url: String) {
        if (isFront) {
            frontImg = url
            GlideUtils.load(iv_front, url)
        } else {
            backImg = url
            GlideUtils.load(iv_back, url)
        }
        // Example: a front from the earlier submission alone keeps submit disabled. Once the back
        // upload returns a path, both are set and submit is enabled.
        btn_submit.isEnabled = frontImg.isNotEmpty() && backImg.isNotEmpty()
    }

    private fun toAlbum(requestCode: Int) {
        // Returns exactly one image, from the album or the camera, compressed before it comes
        // back.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .maxSelectNum(1)
            .minSelectNum(1)
            .isCamera(true)
            .compress(true)
            .selectionMode(PictureConfig.SINGLE)
            .forResult(requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, or a result for another request, changes nothing.
        if (resultCode != RESULT_OK || (requestCode != FRONT_REQUEST_CODE && requestCode != BACK_REQUEST_CODE)) {
            return
        }
        // An empty selection returns here. The compressed file is uploaded when there is one,
        // since toAlbum turns compression on.
        val media = PictureSelector.obtainMultipleResult(data).firstOrNull() ?: return
        upLoadImg(requestCode == FRONT_REQUEST_CODE, if (media.isCompressed) media.compressPath else media.path)
    }

    private fun upLoadImg(isFront: Boolean, path: String) {
        val file = File(path)
        // The file goes as one multipart part named "file", under its own file name.
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
        showLoadingDialog()
        RetrofitClient.get().retrofit.create(ApiService::class.java).sendReqUploadFile(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<UploadImageBean>() {
                override fun onSuccess(data: UploadImageBean?) {
                    dismissLoadingDialog()
                    // A response without a path keeps the previous picture of that side, and so
                    // does a failed upload.
                    data?.path?.let { setImg(isFront, it) }
                }

                override fun onError(e: Throwable) {
                    dismissLoadingDialog()
                    super.onError(e)
                }
            })
    }

    private fun toSubmit() {
        val map = HashMap<String, Any>()
        // Both values are server paths set by setImg, and submit is only enabled when both are
        // non-empty.
        map["frontImg"] = frontImg
        map["backImg"] = backImg
        showLoadingDialog()
        RetrofitClient.get().retrofit.create(ApiService::class.java).sendReqAuthStep2(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<Any>() {
                override fun onSuccess(data: Any?) {
                    dismissLoadingDialog()
                    MyToast.showToast(R.string.me_auth_submitted)
                    setResult(SafeSetActivity.AUTH_ID_LEVEL_RESULT_CODE)
                    finish()
                }

                override fun onError(e: Throwable) {
                    dismissLoadingDialog()
                    super.onError(e)
                }
            })
    }
}
