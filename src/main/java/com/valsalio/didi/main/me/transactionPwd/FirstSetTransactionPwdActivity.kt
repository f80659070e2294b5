/*
 * Lets the user set a six-digit transaction password for the first time. initView binds the views
 * and then calls initEvent, which wires two eye icons that mask or unmask their fields, two text
 * watchers that enable the confirm button, and the button click that runs toSubmit. toSubmit
 * checks length and match locally, then sends the Md5Util result on an IO thread and handles the
 * reply on the main thread. On success it marks the stored user bean as having a fund password and
 * closes the screen.
 */
package com.valsalio.didi.main.me.transactionPwd

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.base.BaseResponse
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.utils.Md5Util
import com.valsalio.didi.utils.MyToast
import com.valsalio.didi.utils.SpUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * @项目描述： 首次设置交易密码
 */
class FirstSetTransactionPwdActivity : BaseActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_first_set_transaction_pwd
    }

    /**
     * Both flags start false, so the first tap on an eye icon unmasks its field, and each later
     * tap reverses the one before.
     */
    private var isPwdVisible = false
    private var isPwdVisibleAgain = false
    private lateinit var etPwd: EditText
    private lateinit var ivShowOrHidePwd: ImageView
    private lateinit var etAgainPwd: EditText
    private lateinit var ivShowOrHidePwdAgain: ImageView
    private lateinit var btnSure: Button

    /**
     * The views must be bound before initEvent runs, because every listener reads the lateinit
     * fields, which throw if they are read before being set.
     */
    override fun initView() {
        initToolbar(false, R.string.set_transaction_pwd, R.drawable.ic_back)

        etPwd = findViewById(com.icctoro.xasq.R.id.et_pwd)
        ivShowOrHidePwd = findViewById(com.icctoro.xasq.R.id.iv_show_or_hide_pwd)
        etAgainPwd = findViewById(R.id.et_again_pwd)
        ivShowOrHidePwdAgain = findViewById(R.id.iv_show_or_hide_pwd_again)
        btnSure = findViewById(com.icctoro.xasq.R.id.btn_sure)

        initEvent()
    }

    private fun initEvent() {
        ivShowOrHidePwd.setOnClickListener {
            // Swaps the transformation method and the icon together, then flips the flag, so the
            // icon always matches the field's state.
            if (isPwdVisible) {
                etPwd.transformationMethod = PasswordTransformationMethod.getInstance()
                ivShowOrHidePwd.setImageResource(R.drawable.ic_hide_content)
            } else {
                etPwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
                ivShowOrHidePwd.setImageResource(R.drawable.ic_show_content)
            }
            isPwdVisible = !isPwdVisible
        }

        ivShowOrHidePwdAgain.setOnClickListener {
            if (isPwdVisibleAgain) {
                etAgainPwd.transformationMethod = PasswordTransformationMethod.getInstance()
                ivShowOrHidePwdAgain.setImageResource(R.drawable.ic_hide_content)
            } else {
                etAgainPwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
                ivShowOrHidePwdAgain.setImageResource(R.drawable.ic_show_content)
            }
            isPwdVisibleAgain = !isPwdVisibleAgain
        }

        etPwd.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The button is enabled only while both fields hold text. This field's own text is
                // checked without trimming, but the other field's is trimmed. So "  " typed here
                // counts as filled, while "  " in the other field does not.
                btnSure.isEnabled = !TextUtils.isEmpty(s) && !TextUtils.isEmpty(etAgainPwd.text.toString().trim())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        etAgainPwd.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Mirrors the watcher above with the roles swapped: this field is checked
                // untrimmed and the first field trimmed.
                btnSure.isEnabled = !TextUtils.isEmpty(s) && !TextUtils.isEmpty(etPwd.text.toString().trim())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        btnSure.setOnClickListener {
            toSubmit()
        }

    }

    private fun toSubmit() {
        val pwd = etPwd.text.toString().trim()
        // The length is checked on the trimmed text. For example, "12345 " trims to "12345", whose
        // length is 5, so the toast shows and nothing is sent.
        if (pwd.length != 6) {
            MyToast.showToast(R.string.tips_pwd_bits_6)
            return
        }
        val againPwd = etAgainPwd.text.toString().trim()
        // The comparison uses both trimmed values, so the two entries can differ in surrounding
        // spaces and still count as the same.
        if (pwd != againPwd) {
            MyToast.showToast(R.string.two_pwd_no_same)
            return
        }


        // The loading dialog is shown only after both local checks pass. The observer's onNext and
        // onError each dismiss it.
        showLoadingDialog()
        val apiService = RetrofitClient.get().retrofit.create(ApiService::class.java)
        // The request carries only the Md5Util output, not the typed text.
        val pwdMd5 = Md5Util.md5Decode(pwd)
        apiService.sendReqSetFundpwdFirst(pwdMd5)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseObserver<Any?>() {
                    override fun onSuccess(data: Any?) {
                        // The cached user bean is updated as well, so code that later reads it
                        // through SpUtil sees that a fund password now exists. Then result code
                        // 102 is set for the caller before the screen finishes.
                        val userBean = SpUtil.readUserBean()
                        userBean.existFundPassWord = true
                        SpUtil.writeUserBean(userBean)

                        setResult(102)
                        MyToast.showToast(R.string.set_success)
                        finish()
                    }

                    override fun onNext(response: BaseResponse<Any?>) {
                        // The base handling runs first and the dialog is dismissed afterwards.
                        super.onNext(response)
                        dismissLoadingDialog()
                    }

                    override fun onError(e: Throwable) {
                        // Dismissing here as well keeps the dialog from staying open when the
                        // request fails.
                        super.onError(e)
                        dismissLoadingDialog()
                    }

                })

    }

}
