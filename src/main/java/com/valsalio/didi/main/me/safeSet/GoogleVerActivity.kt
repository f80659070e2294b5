/*
 * Runs the first step of binding an authenticator. On start it asks the server for a secret, draws
 * its qrUrl as a square 188dp QR bitmap and shows the key text. A watcher enables the next button
 * once that text is non-empty. The button opens InputGoogleVerCodeActivity. When that activity
 * returns INPUT_GOOGLE_VER_CODE_RESULT_CODE, this one finishes with result 300. checkPermissions
 * asks for storage write access and then saves the QR image through ImageSaveUtil.
 */
package com.valsalio.didi.main.me.safeSet

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher

import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.utils.DeviceUtil
import com.valsalio.didi.utils.ImageSaveUtil
import com.valsalio.didi.utils.MyAppUtil
import com.valsalio.didi.utils.MyToast
import com.valsalio.didi.utils.SpUtil
import com.luck.picture.lib.permissions.RxPermissions
import com.uuzuche.lib_zxing.activity.CodeUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_google_ver.*

class GoogleVerActivity : BaseActivity() {
    override fun getLayoutResId(): Int {
        return R.layout.activity_google_ver
    }

    override fun initView() {
        initToolbar(false, R.string.google_ver_, R.drawable.ic_back)
        // The response is delivered through the main-thread scheduler after initView returns, so
        // the TextWatcher added below is in place by the time the key text is set.
        getGoogleSecretKey()
        btn_next.setOnClickListener {
            // onActivityResult ignores this request code 100 and checks only the result code.
            startActivityForResult(InputGoogleVerCodeActivity::class.java, 100)
        }
        tv_copy_google_code.setOnClickListener {
            // Stops a copy before the key has loaded, when the text is still empty.
            if (TextUtils.isEmpty(tv_google_qr_code.text)) {
                MyToast.showToast(R.string.secret_no_empty)
                return@setOnClickListener
            }
            val flag = MyAppUtil.copyContent(tv_google_qr_code.text.toString().trim())
            if (flag) {
                MyToast.showToast(R.string.copy_success)
            }
        }

        tv_google_qr_code.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Ties the next step to having received a key: clearing the text disables the
                // button again.
                btn_next.isEnabled = !TextUtils.isEmpty(s)
            }

        })

    }

    private fun getGoogleSecretKey() {
        RetrofitClient.get().retrofit
                .create(ApiService::class.java)
                .getGoogleSecretKey()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseObserver<GoogleSecretBean>() {
                    override fun onSuccess(data: GoogleSecretBean?) {
                        // A Kotlin assert throws only when JVM assertions are enabled. Otherwise a
                        // null body reaches createImage as a null URL and sets the key text to
                        // null.
                        assert(data != null)
                        // The same dp value is converted to pixels for both width and height,
                        // which keeps the bitmap square.
                        val mBitmap: Bitmap? = CodeUtils.createImage(data?.qrUrl, DeviceUtil.dip2px(this@GoogleVerActivity, 188f),
                                DeviceUtil.dip2px(this@GoogleVerActivity, 188f), null)
                        iv_google_qr_code.setImageBitmap(mBitmap)
                        tv_google_qr_code.text = data?.secretKey
                    }
                })
    }


    @SuppressLint("CheckResult")
    private fun checkPermissions() {
        val rxPermissions = RxPermissions(this)
        // requestEach emits one result per permission. If the permission is denied, only the
        // refuse toast is shown and nothing is saved.
        rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe { permission ->
                    if (permission.granted) {
                        // The file name is the stored user's nickname followed by a fixed suffix.
                        ImageSaveUtil.toSaveQrImg(this, iv_google_qr_code, SpUtil.readUserBean().nickName + "didi_google_qr_code",
                                object : ImageSaveUtil.CallBack {
                                    override fun onSuccess() {
                                        MyToast.showToast(R.string.save_success)
                                    }

                                    override fun onFail() {
                                        MyToast.showToast(R.string.save_fail)
                                    }
                                })
                    } else {
                        MyToast.showToast(R.string.refuse)
                    }

                }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as the user leaving the code screen with back, keeps this screen
        // open. Result 300 tells this activity's caller that binding finished.
        if (resultCode == InputGoogleVerCodeActivity.INPUT_GOOGLE_VER_CODE_RESULT_CODE) {
            setResult(300)
            finish()

        }
    }

}
