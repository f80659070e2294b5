/*
 * Lets the user reset a forgotten password by proving ownership of either an email address or a
 * mobile number with a one-time code, then hands off to the new-password screen. initView binds
 * the views, creates one countdown timer per channel and wires the listeners, and all clicks go
 * through onClick. onClick validates input and calls the presenter, which reports back through
 * sendEmailVerCodeSuccess, sendMobileVerCodeSuccess, success or failure. The flag isEmailVer
 * decides which form is shown and which fields Next reads. The area code text and countryCode come
 * back from the area picker and are sent with mobile code requests.
 */
package com.valsalio.didi.main.forgetPwd

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.valsalio.didi.R
import com.valsalio.didi.base.mvp.BaseMVPActivity
import com.valsalio.didi.main.forgetPwd.phoneNumArea.PhoneNumAreaActivity
import com.valsalio.didi.utils.CountDownTimerUtil
import com.valsalio.didi.view.ClearEditText

class ForgetPwdActivity : BaseMVPActivity<ForgetPwdContract.View, ForgetPwdPresenter>(), ForgetPwdContract.View,
    View.OnClickListener {
    private lateinit var tvEmailVer: TextView
    private lateinit var tvMobileVer: TextView
    private lateinit var cetEmail: ClearEditText
    private lateinit var btnGetEmailVerCode: Button
    private lateinit var etEmailVarCode: EditText
    private lateinit var rlEmail: RelativeLayout
    private lateinit var tvAreaCode: TextView
    private lateinit var cetMobile: ClearEditText
    private lateinit var btnGetMobileVerCode: Button
    private lateinit var etMobileVarCode: EditText
    private lateinit var rlMobile: RelativeLayout
    private lateinit var btnNext: Button
    /**
     * Both timers are created in initView and are only null before it runs. onDestroy dereferences
     * them with !!, so it relies on initView having completed.
     */
    private var emailCountDownTimer: CountDownTimerUtil? = null
    private var mobileCountDownTimer: CountDownTimerUtil? = null

    override fun createPresenter() = ForgetPwdPresenter()

    override fun getLayoutResId() = R.layout.activity_forget_pwd
    /**
     * This field is separate from the "+"-prefixed area code shown in tvAreaCode. onActivityResult
     * overwrites it, and it travels as the last argument of the mobile getVerCode call.
     */
    private var countryCode = "" // 默认国家代码在 initView 中从资源读取
    override fun initView() {
        countryCode = resources.getString(R.string.def_country_code)

        // init Toolbar
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<TextView>(R.id.tv_title)?.text = getString(R.string.forget_password)
        findViewById<TextView>(R.id.tv_title)?.visibility = View.VISIBLE
        toolbar?.setNavigationIcon(R.drawable.ic_back)

        // init view
        tvEmailVer = findViewById(R.id.tv_email_ver)
        tvMobileVer = findViewById(R.id.tv_mobile_ver)

        cetEmail = findViewById(R.id.cet_email)
        btnGetEmailVerCode = findViewById(R.id.btn_get_email_ver_code)
        etEmailVarCode = findViewById(R.id.et_email_var_code)
        rlEmail = findViewById(R.id.rl_email)

        tvAreaCode = findViewById(R.id.tv_area_code)
        cetMobile = findViewById(R.id.cet_mobile)
        btnGetMobileVerCode = findViewById(R.id.btn_get_mobile_ver_code)
        etMobileVarCode = findViewById(R.id.et_mobile_var_code)
        rlMobile = findViewById(R.id.rl_mobile)
        btnNext = findViewById(R.id.btn_next)
        // This runs only after the views are bound because it reads tvEmailVer and tvMobileVer.
        // isEmailVer is already true from its initializer, so the email form is shown first.
        showHideEmailVer()
        // Each get-code button gets its own timer, so the email and mobile cooldowns run
        // independently of each other.
        emailCountDownTimer = CountDownTimerUtil(
            60 * 2,
            getString(R.string.surplus),
            getString(R.string.click_get),
            R.color.qmui_config_color_transparent,
            R.color.qmui_config_color_transparent
        )
        emailCountDownTimer?.autoHandleWhenActivityCreate(btnGetEmailVerCode)
        mobileCountDownTimer = CountDownTimerUtil(
            60 * 2,
            getString(R.string.surplus),
            getString(R.string.click_get),
            R.color.qmui_config_color_transparent,
            R.color.qmui_config_color_transparent
        )
        mobileCountDownTimer?.autoHandleWhenActivityCreate(btnGetMobileVerCode)
        // The listeners capture the lateinit view fields, so this call must come after every
        // findViewById above. Otherwise reading an unset field throws
        // UninitializedPropertyAccessException.
        initEvent()
    }

    /**
     * When true, the email channel is active. The tv_email_ver and tv_mobile_ver clicks flip it,
     * and the Next branch of onClick reads it to pick its fields.
     */
    private var isEmailVer: Boolean = true

    private fun initEvent() {
        tvEmailVer.setOnClickListener(this)
        tvMobileVer.setOnClickListener(this)
        tvAreaCode.setOnClickListener(this)
        btnNext.setOnClickListener(this)
        btnGetEmailVerCode.setOnClickListener(this)
        btnGetMobileVerCode.setOnClickListener(this)
        // The four watchers come in pairs: each checks its own text plus the partner field of the
        // same channel. btnNext is enabled only when both are non-empty. For example, email "a@b"
        // with an empty code disables it, and typing "1" into the code field enables it.
        cetEmail.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                btnNext.isEnabled = s?.length!! > 0 && !TextUtils.isEmpty(etEmailVarCode.text)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        etEmailVarCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                btnNext.isEnabled = s?.length!! > 0 && !TextUtils.isEmpty(cetEmail.text)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        cetMobile.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                btnNext.isEnabled = s?.length!! > 0 && !TextUtils.isEmpty(etMobileVarCode.text)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        etMobileVarCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                btnNext.isEnabled = s?.length!! > 0 && !TextUtils.isEmpty(cetMobile.text)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    /**
     * The countdown starts only after the presenter reports a successful send. A failed request
     * goes to failure(), which only shows a toast.
     */
    override fun sendEmailVerCodeSuccess() {
        Toast.makeText(this, R.string.send_verification_code_success, Toast.LENGTH_SHORT).show()
        emailCountDownTimer?.autoHandleRequestStartTimer()
    }

    override fun sendMobileVerCodeSuccess() {
        Toast.makeText(this, R.string.send_verification_code_success, Toast.LENGTH_SHORT).show()
        mobileCountDownTimer?.autoHandleRequestStartTimer()
    }

    /**
     * The account and code are passed on under the keys "phoneOrEmail" and "code".
     * onActivityResult checks the result code, not this request code of 200. So this screen closes
     * only if InputNewPwdActivity returns RESULT_CODE_COME_FORM_INPUT_NEW_PWD.
     */
    override fun success(emailOrMobile: String, verCode: String) {
        val intent = Intent(this, InputNewPwdActivity::class.java)
        intent.putExtra("phoneOrEmail", emailOrMobile)
        intent.putExtra("code", verCode)
        startActivityForResult(intent, 200)
    }

    override fun failure(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.toolbar -> finish()
            R.id.tv_email_ver -> {
                isEmailVer = true
                showHideEmailVer()
            }
            R.id.tv_mobile_ver -> {
                isEmailVer = false
                showHideEmailVer()
            }
            R.id.btn_next -> {
                var account = ""
                var verCode = ""
                // Only the visible channel's account and code are sent, both trimmed, and only
                // after that channel's check passes. The outcome comes back through success or
                // failure.
                if (isEmailVer) {
                    // 邮箱验证码
                    if (checkUpEmail()) {
                        account = cetEmail.text.toString().trim()
                        verCode = etEmailVarCode.text.toString().trim()
                        presenter.sendCheckVerificationCode(account, verCode)
                    }
                } else {
                    if (checkUpMobile()) {
                        // 手机验证码
                        account = cetMobile.text.toString().trim()
                        verCode = etMobileVarCode.text.toString().trim()
                        presenter.sendCheckVerificationCode(account, verCode)
                    }
                }
            }
            R.id.btn_get_email_ver_code -> {
                if (checkUpEmail()) {
                    // An email request fills only the first slot and leaves the three mobile slots
                    // empty. The mobile branch below does the reverse, with an empty email.
                    presenter.getVerCode(cetEmail.text.toString(), "", "", "")

                }

            }
            R.id.btn_get_mobile_ver_code -> {
                if (checkUpMobile()) {
                    // 区号去掉 "+"
                    val countryCode = tvAreaCode.text.toString().replace("+", "")

                    presenter.getVerCode("", cetMobile.text.toString().trim(), countryCode, this.countryCode)
                }
            }
            R.id.tv_area_code -> {
                val intent = Intent(this, PhoneNumAreaActivity::class.java)
                intent.putExtra("areaCode", tvAreaCode.text.toString())
                // The same constant serves as the request code here and as the result code
                // expected in onActivityResult. So the picker must finish with result 100 for its
                // choice to be applied.
                startActivityForResult(intent, RESULT_CODE_COME_FORM_PHONE_NUM_AREA)
            }
        }
    }

    /**
     * 验证邮箱
     */
    private fun checkUpEmail(): Boolean {
        // The checks stop at the first failure, show a toast and return false. The only format
        // rule is the presence of "@", so "user@" passes.
        if (TextUtils.isEmpty(cetEmail.text)) {
            Toast.makeText(this, R.string.tip_please_email, Toast.LENGTH_SHORT).show()
            return false
        }
        if (!cetEmail.text?.contains("@")!!) {
            Toast.makeText(this, R.string.tip_please_email_format, Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    /**
     * 验证手机号
     */
    private fun checkUpMobile(): Boolean {
        // Only emptiness is checked here. Length and digits are not validated before the code
        // request.
        if (TextUtils.isEmpty(cetMobile.text)) {
            Toast.makeText(this, R.string.please_mobile_number, Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    /**
     * 选择填写邮箱账号或者手机号
     * 默认填写邮箱
     */
    private fun showHideEmailVer() {
        // The chosen tab is coloured blue and its form made VISIBLE, while the other form becomes
        // GONE. Text typed into the hidden form stays in its fields.
        if (isEmailVer) {
            tvEmailVer.setTextColor(ContextCompat.getColor(this, R.color.btn_login_blue))
            tvMobileVer.setTextColor(ContextCompat.getColor(this, R.color.btn_login_gray))
            findViewById<RelativeLayout>(R.id.rl_email).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_mobile).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.rl_email).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_mobile).visibility = View.VISIBLE
            tvMobileVer.setTextColor(ContextCompat.getColor(this, R.color.btn_login_blue))
            tvEmailVer.setTextColor(ContextCompat.getColor(this, R.color.btn_login_gray))
        }
    }


    /**
     * The timers are released before super.onDestroy runs.
     */
    override fun onDestroy() {
        emailCountDownTimer!!.autoHandleWhenActivityDestroy()
        mobileCountDownTimer!!.autoHandleWhenActivityDestroy()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker's result stores two values: the displayed area code and the countryCode used
        // by the mobile request.
        if (resultCode == RESULT_CODE_COME_FORM_PHONE_NUM_AREA) {
            tvAreaCode.text = data?.getStringExtra("areaCode")
            countryCode = data?.getStringExtra("countryCode").toString()
        } else if (resultCode == RESULT_CODE_COME_FORM_INPUT_NEW_PWD) {
            finish()
        }
    }

    /**
     * No loading indicator is shown. Both loading callbacks do nothing.
     */
    override fun dismissLoading() {
    }

    override fun showLoading() {
    }

    companion object {
        /**
         * This constant is used both as a request code and as the expected result code. The second
         * constant below is only compared against incoming result codes.
         */
        const val RESULT_CODE_COME_FORM_PHONE_NUM_AREA = 100
        const val RESULT_CODE_COME_FORM_INPUT_NEW_PWD = 110
    }
}
