/*
 * Edits one text field of the stored user, chosen at start, and saves it through one of two
 * requests. initView picks the mode, adds a watcher that gates the save button, and fills the
 * field from the stored user. A click sends the trimmed text through sendNickname or sendSign. On
 * success, each request writes the same text into the stored user and finishes with that field's
 * result code, with no data intent, so the caller reads the new value from storage.
 */
package com.valsalio.didi.main.me.info

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText

import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.main.login.LoginBean
import com.valsalio.didi.utils.MyToast
import com.valsalio.didi.utils.SpUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Edits the nickname (extra "nickNameOrSign" = "nickName") or the personal signature ("sign").
 * The new value is saved on the server and in the stored user, then the screen closes with
 * InfoActivity's result code of that field.
 */
class ChangeNicknameActivity : BaseActivity() {
    private var isSign = false
    private lateinit var etContent: EditText
    private lateinit var btnSave: Button

    override fun getLayoutResId(): Int {
        return R.layout.activity_change_nickname
    }

    override fun initView() {
        // Any other extra, or none at all, means nickname mode.
        isSign = intent.getStringExtra("nickNameOrSign") == "sign"
        initToolbar(false, if (isSign) R.string.me_personal_signature else R.string.me_nickname, R.drawable.ic_back)
        etContent = findViewById(R.id.et_content)
        btnSave = findViewById(R.id.btn_save)
        etContent.setHint(if (isSign) R.string.me_hint_signature else R.string.me_hint_nickname)
        // A nickname cannot be empty; a signature may be cleared.
        etContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Example: "   " trims to empty, so a nickname can't be saved. In signature mode
                // the button stays enabled even for an empty field.
                btnSave.isEnabled = isSign || s.toString().trim().isNotEmpty()
            }
        })
        // The watcher is added before this text is set, so setting it runs the check once and the
        // button starts in the right state for the loaded value.
        val userBean = SpUtil.readUserBean()
        // "--" stands for no value yet, so the field starts empty then.
        etContent.setText((if (isSign) userBean?.personalSign else userBean?.nickName)?.takeIf { it != "--" })
        btnSave.setOnClickListener {
            if (isSign) sendSign() else sendNickname()
        }
    }

    private fun sendNickname() {
        // The text is trimmed again here, so the value sent and stored has no outer spaces.
        val nickName = etContent.text.toString().trim()
        showLoadingDialog()
        RetrofitClient.get().retrofit.create(ApiService::class.java).sendReqSetNickName(nickName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<LoginBean>() {
                override fun onSuccess(data: LoginBean?) {
                    dismissLoadingDialog()
                    // A nickname change answers with login data, and its access token replaces the
                    // stored one.
                    data?.let { SpUtil.setAccessToken(it.accessToken) }
                    // The user is read again at success time, and only the nickname is changed
                    // before it is written back.
                    val userBean = SpUtil.readUserBean()
                    userBean.nickName = nickName
                    SpUtil.writeUserBean(userBean)
                    MyToast.showToast(R.string.change_success)
                    setResult(InfoActivity.CHANGE_NICKNAME_RESULT_CODE)
                    finish()
                }

                // The dialog is closed before BaseObserver's own error handling. The screen stays
                // open, so the text can be sent again.
                override fun onError(e: Throwable) {
                    dismissLoadingDialog()
                    super.onError(e)
                }
            })
    }

    private fun sendSign() {
        val sign = etContent.text.toString().trim()
        showLoadingDialog()
        RetrofitClient.get().retrofit.create(ApiService::class.java).sendReqSetPersonalSign(sign)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<Any>() {
                override fun onSuccess(data: Any?) {
                    dismissLoadingDialog()
                    val userBean = SpUtil.readUserBean()
                    userBean.personalSign = sign
                    SpUtil.writeUserBean(userBean)
                    MyToast.showToast(R.string.change_success)
                    setResult(InfoActivity.CHANGE_SIGN_RESULT_CODE)
                    finish()
                }

                // As in sendNickname, a failure leaves the screen open with the text kept.
                override fun onError(e: Throwable) {
                    dismissLoadingDialog()
                    super.onError(e)
                }
            })
    }
}
