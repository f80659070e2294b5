/*
 * Screen for binding an email address to the account. initView looks up the views, attaches a
 * countdown helper to each "get code" button and then calls initEvent, which must run after the
 * lateinit fields are assigned. Clicks and text edits call the presenter. The presenter answers
 * through the View callbacks below, which show a toast and either start a countdown or finish the
 * screen. onDestroy hands both countdown helpers back so they can clean up.
 */
package com.valsalio.didi.main.me.bindEmail

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.valsalio.didi.R
import com.valsalio.didi.base.mvp.BaseMVPActivity
import com.valsalio.didi.utils.CountDownTimerUtil
import com.valsalio.didi.view.ClearEditText

/**
 * 绑定邮箱
 */
class BindEmailActivity : BaseMVPActivity<BindEmailContract.View, BindEmailPresenter>(), BindEmailContract.View {


    private lateinit var etMobileVarCode: EditText
    private lateinit var btnGetMobileVerificationCode: Button
    private lateinit var cetEmail: ClearEditText
    private lateinit var etEmailVarCode: EditText
    private lateinit var btnGetEmailVerificationCode: Button
    private lateinit var btnBind: Button
    private var cdtuPhone: CountDownTimerUtil? = null
    private var cdtuEmail: CountDownTimerUtil? = null
    override fun showLoading() {
    }

    override fun dismissLoading() {
    }

    override fun createPresenter() = BindEmailPresenter()

    override fun getLayoutResId() = R.layout.activity_bind_email

    override fun initView() {
        initToolbar(false, R.string.bind_email, R.drawable.ic_back)
        // Some ids resolve through com.icctoro.xasq.R while the rest use this package's R.
        etMobileVarCode = findViewById(com.icctoro.xasq.R.id.et_mobile_var_code)
        btnGetMobileVerificationCode = findViewById(com.icctoro.xasq.R.id.btn_get_mobile_verification_code)
        cetEmail = findViewById(R.id.cet_email)
        etEmailVarCode = findViewById(R.id.et_email_var_code)
        btnGetEmailVerificationCode = findViewById(com.icctoro.xasq.R.id.btn_get_email_verification_code)
        btnBind = findViewById(com.icctoro.xasq.R.id.btn_bind)
        // Both helpers get identical settings, so the phone and email buttons behave the same way
        // but count down independently.
        cdtuPhone = CountDownTimerUtil(120, getString(R.string.surplus), getString(R.string.click_get), R.drawable.btn_blue_radius_5, R.drawable.btn_blue_radius_5)
        cdtuPhone?.autoHandleWhenActivityCreate(btnGetMobileVerificationCode)
        cdtuEmail = CountDownTimerUtil(120, getString(R.string.surplus), getString(R.string.click_get), R.drawable.btn_blue_radius_5, R.drawable.btn_blue_radius_5)
        cdtuEmail?.autoHandleWhenActivityCreate(btnGetEmailVerificationCode)
        initEvent()
    }

    private fun initEvent() {
        btnGetMobileVerificationCode.setOnClickListener {
            presenter.getMobileVerCode()
        }

        btnGetEmailVerificationCode.setOnClickListener {
            // The text is trimmed, so input made only of spaces counts as empty and shows the
            // empty-email tip.
            val email = cetEmail.text.toString().trim()
            if (TextUtils.isEmpty(email)) {
                Toast.makeText(this, R.string.tip_please_email, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Containing "@" is the only format check, so "a@" is accepted and "abc" gets the
            // format tip.
            if (email.contains("@")) {
                presenter.getEmailVerCode(email)
            } else {
                Toast.makeText(this, R.string.tip_please_email_format, Toast.LENGTH_SHORT).show()
            }
        }

        btnBind.setOnClickListener {
            toBind()
        }
        // Each watcher recomputes btnBind.isEnabled on its own rule, so the field edited last
        // decides the state.
        etMobileVarCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The `!!` throws if the Editable is null. The button is enabled only when the
                // mobile code is exactly 6 characters and both email fields are non-empty.
                btnBind.isEnabled = s?.length!! == 6 && !TextUtils.isEmpty(cetEmail.text.toString()) &&
                        !TextUtils.isEmpty(etEmailVarCode.text.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        cetEmail.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // This watcher ignores the mobile code, so any email plus a non-empty email code
                // enables binding.
                btnBind.isEnabled = s?.length!! > 0 &&
                        !TextUtils.isEmpty(etEmailVarCode.text.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        etEmailVarCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // For example, typing "123456" here with an email already filled enables binding
                // even if the mobile code field is empty.
                btnBind.isEnabled = s?.length!! == 6 &&
                        !TextUtils.isEmpty(cetEmail.text)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    /**
     * Only the trimmed email and email code are sent, and the mobile code is not passed.
     */
    private fun toBind() {
        presenter.sendBindEmail(cetEmail.text.toString().trim(),
                etEmailVarCode.text.toString().trim())
    }

    override fun sendMobileVerCodeSuccess() {
        Toast.makeText(this, R.string.send_verification_code_success, Toast.LENGTH_SHORT).show()
        // The countdown starts only after the presenter reports success, so a failed request
        // leaves the button usable.
        cdtuPhone?.autoHandleRequestStartTimer()
    }

    override fun sendEmailVerCodeSuccess() {
        Toast.makeText(this, R.string.send_verification_code_success, Toast.LENGTH_SHORT).show()
        cdtuEmail?.autoHandleRequestStartTimer()
    }

    override fun success() {
        Toast.makeText(this, R.string.bind_success, Toast.LENGTH_SHORT).show()
        // The caller receives result code 300 to tell it the binding succeeded.
        setResult(300)
        finish()
    }

    override fun failure(msg: String) {
        // The presenter's message is shown as-is, and no timer is started or reset.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both helpers are released after super.onDestroy so neither keeps counting against a
        // destroyed screen.
        cdtuPhone?.autoHandleWhenActivityDestroy()
        cdtuEmail?.autoHandleWhenActivityDestroy()
    }
}
