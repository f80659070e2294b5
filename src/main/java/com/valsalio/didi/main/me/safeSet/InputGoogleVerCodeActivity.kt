/*
 * Takes a six-character code and submits it to the server under "googleValidCode" to finish the
 * authenticator binding. A loading tip dialog covers the request. On success it shows a toast,
 * sets result 500 and finishes, and GoogleVerActivity then finishes in turn. On error the dialog
 * is dismissed and the screen stays open for another try.
 */
package com.valsalio.didi.main.me.safeSet

import android.text.Editable
import android.text.TextWatcher

import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.utils.QMUIDialogUtil
import com.valsalio.didi.utils.MyToast
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_input_google_ver_code.*

class InputGoogleVerCodeActivity : BaseActivity() {
    // Built in initView, so the click handler that shows it can only run after initView.
    private lateinit var dialog: QMUITipDialog
    override fun getLayoutResId(): Int {
        return R.layout.activity_input_google_ver_code
    }

    override fun initView() {
        dialog = QMUIDialogUtil.getTipLoading(this, getString(R.string.vering))
        initToolbar(false, R.string.input_google_ver_, R.drawable.ic_back)
        // Both listeners write the button state. The watcher's exact-length check can turn it off
        // again, for example when a character is deleted from a full six-character code.
        et_pwd.setOnInputFinishListener {
            btn_finish_ver.isEnabled = true
        }
        et_pwd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Length 6 enables the button; lengths 0 to 5, or more than 6, disable it.
                btn_finish_ver.isEnabled=s?.length==6
            }

        })
        btn_finish_ver.setOnClickListener {
            dialog.show()
            val hashMap = HashMap<String, Any>()
            // The code is trimmed before it is sent as the only field of the request map.
            hashMap["googleValidCode"] = et_pwd.text.toString().trim()
            RetrofitClient.get().retrofit
                    .create(ApiService::class.java)
                    .sendReqBindGoogle(hashMap)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : BaseObserver<Any>() {
                        override fun onSuccess(data: Any?) {
                            dialog.dismiss()
                            MyToast.showToast(R.string.ver_success)
                            setResult(INPUT_GOOGLE_VER_CODE_RESULT_CODE)
                            finish()


                        }

                        override fun onError(e: Throwable) {
                            // The dialog is dismissed after BaseObserver's own error handling. The
                            // result is not set, so GoogleVerActivity stays open.
                            super.onError(e)
                            dialog.dismiss()
                        }
                    })
        }
    }

    companion object {
        /**
         * GoogleVerActivity compares its result code against this value to decide whether to
         * finish.
         */
        const val INPUT_GOOGLE_VER_CODE_RESULT_CODE = 500
    }

}
