/*
 * Lets the user set a new login password after receiving a verification code by email or by
 * mobile. initView binds the views, wires the listeners in initEvent, picks the starting tab from
 * the stored user and prepares the countdown helper. The "get code" button asks the presenter for
 * a code, and sendVerCodeSuccess then starts the countdown. Three text watchers enable the confirm
 * button, and toSubmit checks the input before handing password, code and channel to the
 * presenter. isGetEmailVerCode and validCodeType are set only in setTab, so the two stay in step.
 */
package com.valsalio.didi.main.me.changeLoginPwd

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.valsalio.didi.R
import com.valsalio.didi.base.mvp.BaseMVPActivity
import com.valsalio.didi.utils.CountDownTimerUtil
import com.valsalio.didi.utils.MyToast
import com.valsalio.didi.utils.SpUtil

/**
 * This activity is both the host screen and the MVP view: the presenter comes from
 * createPresenter, and sendVerCodeSuccess, success and failure are its callbacks.
 */
class ChangeLoginPwdActivity : BaseMVPActivity<ChangeLoginPwdContract.View, ChangeLoginPwdPresenter>(), ChangeLoginPwdContract.View {

    // tab:邮箱、手机
    private lateinit var tabEmailVer: TextView
    private lateinit var tabMobileVer: TextView

    /**
     * Shows the stored email or mobile number of the selected tab, as filled in by setTab.
     */
    private lateinit var tvTypeContent: TextView
    private lateinit var etVarCode: EditText
    private lateinit var btnGetVerificationCode: Button

    private lateinit var etPwd: EditText
    private lateinit var ivShowOrHidePwd: ImageView
    private lateinit var etAgainPwd: EditText
    private lateinit var ivShowOrHidePwdAgain: ImageView

    private lateinit var btnSure: Button

    /**
     * It is created in initView, and every later use goes through ?.
     */
    private var cdtu: CountDownTimerUtil? = null

    /**
     * Passed to presenter.getVerCode. It is true after setTab(0) and false after setTab(1).
     */
    private var isGetEmailVerCode = true // 记录用了哪种验证方式获取到了验证码

    // 传到修改密码接口的验证方式（手机或者邮箱）
    private var validCodeType = ""

    override fun getLayoutResId() = R.layout.activity_change_login_pwd

    /**
     * The views must be bound before initEvent, because the listeners read these fields. initEvent
     * runs before setTab, so the field clearing in setTab fires the watchers and leaves btnSure
     * disabled.
     */
    override fun initView() {
        initToolbar(false, R.string.change_login_pwd, R.drawable.ic_back)

        tabEmailVer = findViewById(R.id.tab_email_ver)
        tabMobileVer = findViewById(R.id.tab_mobile_ver)

        tvTypeContent = findViewById(R.id.tv_type_content)
        etVarCode = findViewById(R.id.et_var_code)
        btnGetVerificationCode = findViewById(R.id.btn_get_verification_code)

        etPwd = findViewById(com.icctoro.xasq.R.id.et_pwd)
        ivShowOrHidePwd = findViewById(com.icctoro.xasq.R.id.iv_show_or_hide_pwd)
        etAgainPwd = findViewById(R.id.et_again_pwd)
        ivShowOrHidePwdAgain = findViewById(R.id.iv_show_or_hide_pwd_again)

        btnSure = findViewById(com.icctoro.xasq.R.id.btn_sure)

        initEvent()
        // 手机和邮箱单选，默认邮箱
        val showTabType = if (SpUtil.readUserBean().email.isNullOrEmpty()) {
            1
        } else {
            0
        }
        setTab(showTabType)

        // The helper must exist before sendVerCodeSuccess or onDestroy call it.
        // autoHandleWhenActivityCreate is given the code button here.
        cdtu = CountDownTimerUtil(
                120,
                getString(R.string.surplus),
                getString(R.string.click_get),
                R.drawable.btn_blue_radius_5,R.drawable.btn_blue_radius_5
        )
        cdtu?.autoHandleWhenActivityCreate(btnGetVerificationCode)
    }

    // 记录当前是否显示密码（登录密码，默认不显示）
    private var isPwdVisible = false
    // 记录当前是否显示密码（确认密码，默认不显示）
    private var isPwdVisibleAgain = false

    /**
     * Both tab listeners read the stored user again on every tap. A successful switch goes through
     * setTab, which empties all three inputs.
     */
    private fun initEvent() {
        tabEmailVer.setOnClickListener {
            if (SpUtil.readUserBean().email.isNullOrEmpty()) {
                MyToast.showToast(R.string.tip_first_bind_mobile)
            } else {
                setTab(0)
            }
        }

        tabMobileVer.setOnClickListener {
            if (SpUtil.readUserBean().mobile.isNullOrEmpty()) {
                MyToast.showToast(R.string.tip_first_bind_mobile)
            } else {
                setTab(1)
            }
        }

        // 获取验证码
        btnGetVerificationCode.setOnClickListener {
            // Sends the channel of the current tab. Nothing here blocks repeated taps.
            presenter.getVerCode(isGetEmailVerCode)
        }

        // 控制密码显示或隐藏（登录密码）
        ivShowOrHidePwd.setOnClickListener {
            // The flag starts false, so the first tap unmasks the text and shows the show icon.
            // Flipping the flag after the branch makes the next tap mask it again.
            if (isPwdVisible) {
                etPwd.transformationMethod = PasswordTransformationMethod.getInstance()
                ivShowOrHidePwd.setImageResource(R.drawable.ic_hide_content)
            } else {
                etPwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
                ivShowOrHidePwd.setImageResource(R.drawable.ic_show_content)
            }
            isPwdVisible = !isPwdVisible
        }

        // 控制密码显示或隐藏（确认密码）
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

        // 提交修改（确定按钮）
        btnSure.setOnClickListener {
            toSubmit()
        }

        // 改变“确定”按钮状态的监听
        etVarCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // The button is enabled only when all three fields are non-empty. The other two fields
            // are trimmed but this one is not, so a code of only spaces enables the button.
            // toSubmit then trims it to length 0 and rejects it.
            override fun afterTextChanged(s: Editable) {
                btnSure.isEnabled = if (!TextUtils.isEmpty(s)
                    && !TextUtils.isEmpty(etPwd.text.toString().trim())
                    && !TextUtils.isEmpty(etAgainPwd.text.toString().trim())
                ) {
                    true
                } else {
                    false
                }
            }
        })

        // 改变“确定”按钮状态的监听
        etPwd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // This is the same rule as the code watcher, seen from the password field. Each
            // watcher tests its own text plus the other two fields.
            override fun afterTextChanged(s: Editable) {
                btnSure.isEnabled = if (!TextUtils.isEmpty(s)
                    && !TextUtils.isEmpty(etVarCode.text.toString().trim())
                    && !TextUtils.isEmpty(etAgainPwd.text.toString().trim())
                ) {
                    true
                } else {
                    false
                }
            }
        })

        // 改变“确定”按钮状态的监听
        etAgainPwd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // This is the same three-field rule again, triggered by the confirmation field.
            override fun afterTextChanged(s: Editable) {
                btnSure.isEnabled = if (!TextUtils.isEmpty(s)
                        && !TextUtils.isEmpty(etPwd.text.toString().trim())
                        && !TextUtils.isEmpty(etVarCode.text.toString().trim())
                ) {
                    true
                } else {
                    false
                }
            }
        })
    }

    // 提交修改
    private fun toSubmit() {
        // The checks run in order and the first failure shows a toast and returns without calling
        // the presenter. For example, code "12345" fails here, password "abc12" (5 chars) fails
        // the 6–16 range, and "abc123" against "abc124" fails the match.
        val code = etVarCode.text.toString().trim()
        if (code.length != 6) {
            Toast.makeText(this, R.string.tips_ver_pwd_bits_6, Toast.LENGTH_SHORT).show()
            return
        }

        val pwd = etPwd.text.toString().trim()
        val againPwd = etAgainPwd.text.toString().trim()
        if (pwd.length < 6 || pwd.length > 16) {
            Toast.makeText(this, R.string.login_pwd_bits_6_16, Toast.LENGTH_SHORT).show()
            return
        } else {
            // Both values are trimmed first, so "abc123 " and "abc123" count as equal.
            if (pwd != againPwd) {
                Toast.makeText(this, R.string.two_pwd_no_same, Toast.LENGTH_SHORT).show()
                return
            }
        }

        // validCodeType is "email" or "mobile" from setTab. It stays empty only if setTab never
        // received 0 or 1.
        presenter.sendData(pwd, code,  validCodeType)
    }

    /**
     * Both tabs are reset to gray and then the chosen one is turned blue. Clearing the three
     * inputs fires their watchers, which disables btnSure. Any value other than 0 or 1 leaves both
     * tabs gray and the channel fields unchanged.
     */
    private fun setTab(everyType: Int) {
        tabEmailVer.setTextColor(ContextCompat.getColor(this, R.color.btn_login_gray))
        tabMobileVer.setTextColor(ContextCompat.getColor(this, R.color.btn_login_gray))
        etVarCode.setText("")
        etPwd.setText("")
        etAgainPwd.setText("")

        when (everyType) {
            0 -> {
                // 邮箱验证
                isGetEmailVerCode = true
                validCodeType = "email"
                tabEmailVer.setTextColor(ContextCompat.getColor(this, R.color.btn_login_blue))
                tvTypeContent.text = SpUtil.readUserBean().email
                etVarCode.setHint(R.string.please_email_ver_code)
            }
            1 -> {
                // 手机号验证
                isGetEmailVerCode = false
                validCodeType = "mobile"
                tabMobileVer.setTextColor(ContextCompat.getColor(this, R.color.btn_login_blue))
                tvTypeContent.text = SpUtil.readUserBean().mobile
                etVarCode.setHint(R.string.please_mobile_number_ver_code)
            }
        }
    }

    override fun createPresenter(): ChangeLoginPwdPresenter {
        return ChangeLoginPwdPresenter()
    }

    /**
     * The countdown starts only after the presenter reports that the code was sent, not when the
     * button is tapped.
     */
    override fun sendVerCodeSuccess() {
        Toast.makeText(this, R.string.send_verification_code_success, Toast.LENGTH_SHORT).show()
        cdtu?.autoHandleRequestStartTimer()
    }

    /**
     * Closes the screen once the presenter reports that the change succeeded.
     */
    override fun success() {
        Toast.makeText(this, R.string.set_success, Toast.LENGTH_SHORT).show()
        finish()
    }

    override fun failure(msg: String) {
    }

    /**
     * The countdown helper is told about the destroy after the base class has handled it.
     */
    override fun onDestroy() {
        super.onDestroy()
        cdtu?.autoHandleWhenActivityDestroy()
    }

    override fun showLoading() {
    }

    override fun dismissLoading() {
    }
}
