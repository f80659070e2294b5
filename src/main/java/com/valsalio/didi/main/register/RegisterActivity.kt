/*
 * A registration screen that collects an email, a verification code, a password and an invite
 * code, and hands them to RegisterPresenter. Three text watchers switch the register button on or
 * off as the user types, and every click is routed through onClick, which validates input before
 * calling the presenter. The presenter answers through sendVerCodeSuccess, success or failure, and
 * the loading dialog shown before sendData is closed through dismissLoading. The countdown helper
 * is tied to the activity's life: it is built and started in initView, restarted after a code is
 * sent and stopped in onDestroy.
 */
package com.valsalio.didi.main.register

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.valsalio.didi.R
import com.valsalio.didi.base.mvp.BaseMVPActivity
import com.valsalio.didi.utils.CountDownTimerUtil
import com.valsalio.didi.utils.MyToast
import com.valsalio.didi.utils.QMUIDialogUtil
import com.valsalio.didi.utils.SpUtil
import com.valsalio.didi.view.ShadowView
import com.valsalio.didi.view.WebViewAlertDialog
import com.jaeger.library.StatusBarUtil
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

/**
 * Acts as the contract's view for the presenter and as the single click listener for the back,
 * code, eye, login-link, agreement and register views.
 */
class RegisterActivity : BaseMVPActivity<RegisterContract.View, RegisterPresenter>(), RegisterContract.View,
    View.OnClickListener {

    override fun createPresenter(): RegisterPresenter = RegisterPresenter()

    private lateinit var btnRegister: Button
    private lateinit var etEmail: EditText
    private lateinit var etVarCode: EditText
    private lateinit var etPwd: EditText
    private lateinit var etInviteCode: EditText //邀请码

    private lateinit var tvEmailRegister: TextView
    private lateinit var rlVerCode: RelativeLayout
    private lateinit var lineRlVerCode: View

    /**
     * 倒计时
     */
    private var countDownTimerUtil: CountDownTimerUtil? = null
    /**
     * Created in initView with an empty message, shown just before sendData and closed only
     * through dismissLoading.
     */
    private lateinit var dialog: QMUITipDialog
    /**
     * Starts false to match the hidden password; each tap on the eye icon flips it after the
     * transformation is swapped.
     */
    private var isPwdVisible = false

    override fun initView() {
        StatusBarUtil.setTranslucentForImageView(this, null)
        etEmail = findViewById(R.id.et_email)
        etEmail.setCompoundDrawablesWithIntrinsicBounds(
            ContextCompat.getDrawable(mContext, R.drawable.ic_email_gray),
            null, null, null
        )
        etVarCode = findViewById(R.id.et_var_code)
        etPwd = findViewById(R.id.et_pwd_register)
        etInviteCode = findViewById(R.id.et_invite_code)
        val mShadowView: ShadowView = findViewById(R.id.shadow_view_center)
        mShadowView.setShadowColor(ContextCompat.getColor(this, R.color.shadow_view_blue))
        tvEmailRegister = findViewById(R.id.tv_email_register)
        rlVerCode = findViewById(R.id.rl_ver_code)
        lineRlVerCode = findViewById(R.id.line_rl_ver_code)
        btnRegister = findViewById(R.id.btn_register)
        btnRegister.setText(R.string.register)
        // Must run after the view fields above are assigned, because it reads and writes etEmail,
        // etPwd, tvEmailRegister, rlVerCode and lineRlVerCode.
        showOrHideView()

        findViewById<ImageView>(R.id.iv_back)?.setOnClickListener(this)
        findViewById<Button>(R.id.btn_get_verification_code1).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_show_or_hide_pwd_register)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_existing_accounts)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_agreement)?.setOnClickListener(this)

        btnRegister.setOnClickListener(this)
        // The timer has to exist before autoHandleWhenActivityCreate below and before onDestroy,
        // both of which dereference it with !!.
        countDownTimerUtil = CountDownTimerUtil(
            120, getString(R.string.surplus),
            getString(R.string.click_get),
            R.color.qmui_config_color_transparent,
            R.color.qmui_config_color_transparent
        )
        dialog = QMUIDialogUtil.getTipLoading(this, "")
        //当activity启动时 启动倒计时
        countDownTimerUtil!!.autoHandleWhenActivityCreate(findViewById<Button>(R.id.btn_get_verification_code1))

        // Each tap re-runs showOrHideView, so the email and password typed so far are cleared
        // while the code and invite code stay.
        tvEmailRegister.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showOrHideView()
            }
        })

        etEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                val length = editable!!.length
                btnRegister.isEnabled = (length > 5 && !TextUtils.isEmpty(etVarCode.text) &&
                    !TextUtils.isEmpty(etPwd.text) && etPwd.text.toString().length > 5)
            }
        })
        etVarCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            // Only requires all three fields to be non-empty, with no length checks, so typing a
            // code can enable the button even when the email or password is shorter than 6.
            override fun afterTextChanged(editable: Editable?) {
                val length = editable!!.length
                btnRegister.isEnabled =
                    (length > 0 && !TextUtils.isEmpty(etEmail.text) && !TextUtils.isEmpty(etPwd.text))
            }
        })
        etPwd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Mirrors the email watcher with the roles swapped: password longer than 5, code
            // non-empty and email longer than 5.
            override fun afterTextChanged(editable: Editable?) {
                val length = editable!!.length
                btnRegister.isEnabled = (length > 5 && !TextUtils.isEmpty(etVarCode.text) &&
                    !TextUtils.isEmpty(etEmail.text) && etEmail.text.toString().length > 5)
            }

        })
        // READ_PHONE_STATE is requested, with request code 1000, only when no device id is stored,
        // the device runs API 23 or later and the permission is not yet granted.
        val deviceId = SpUtil.getDeviceId()
        if (deviceId.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //获取设备id
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.READ_PHONE_STATE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                //未获取到权限 申请权限
                ActivityCompat.requestPermissions(
                    this, arrayOf(Manifest.permission.READ_PHONE_STATE),
                    1000
                )
            }
        }
    }

    /**
     * Resets the form to email entry: it clears email and password, shows the code row and its
     * divider, and limits the email to 50 characters with an email keyboard.
     */
    private fun showOrHideView() {
        etEmail.setText("")
        etPwd.setText("")
        tvEmailRegister.setTextColor(ContextCompat.getColor(this, R.color.btn_login_blue))
        rlVerCode.visibility = View.VISIBLE
        lineRlVerCode.visibility = View.VISIBLE
        etEmail.hint = getString(R.string.email)
        etEmail.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
        etEmail.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
    }

    override fun getLayoutResId(): Int = R.layout.activity_register

    override fun showLoading() {
    }

    /**
     * The isShowing check makes a call while the dialog is already closed do nothing.
     */
    override fun dismissLoading() {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }

    /**
     * Sets result code 600 for the caller, then opens LtPassActivity with the trimmed invite code
     * under "invite_CODE". Calling finish before startActivity still launches the next screen,
     * because finish only schedules this activity's end.
     */
    override fun success() {
        setResult(600)
        val intent = Intent(this, LtPassActivity::class.java)
        val bindCode = etInviteCode.text.toString()
        intent.putExtra("invite_CODE", bindCode.trim { it <= ' ' })
        finish()
        startActivity(intent)
    }

    /**
     * Shows the presenter's message as a short toast.
     */
    override fun failure(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * A null view gives a null id, which matches no branch, so nothing happens.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            com.icctoro.xasq.R.id.iv_back, com.icctoro.xasq.R.id.tv_existing_accounts->{
                finish()
            }
            // A code is requested only for an address that passes checkUpEmail, and the countdown
            // starts later, from sendVerCodeSuccess, not here.
            com.icctoro.xasq.R.id.btn_get_verification_code1->{
                if (checkUpEmail()) {
                    presenter.getVerCode(etEmail.text.toString().trim { it <= ' ' })
                }
            }
            // Swaps between a masked password with the hide icon and plain text with the show
            // icon.
            com.icctoro.xasq.R.id.iv_show_or_hide_pwd_register -> {
                //如果密码当前可见
                if (isPwdVisible) {
                    //设置密码为隐藏
                    etPwd.transformationMethod = PasswordTransformationMethod.getInstance()
                    findViewById<ImageView>(R.id.iv_show_or_hide_pwd_register)
                        .setImageResource(R.drawable.ic_hide_content)
                } else {
                    //否则设置密码为可见的
                    etPwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    findViewById<ImageView>(R.id.iv_show_or_hide_pwd_register)
                        .setImageResource(R.drawable.ic_show_content)
                }
                //再取反 下次点击隐藏或者显示
                isPwdVisible = !isPwdVisible
            }
            // An empty code passes this check and only a non-empty code shorter than 6 is
            // rejected, for example "12345". The password length is measured before trimming, so "
            // abcd  " (8 characters) passes and is sent as "abcd".
            R.id.btn_register -> {
                if (!checkUpEmail()) return
                if (!TextUtils.isEmpty(etVarCode.text)) {
                    if (etVarCode.text.length < 6) {
                        MyToast.showToast(R.string.tip_ver_code_bits_small_6)
                        return
                    }
                }
                if (etPwd.text.length < 6 || etPwd.text.length > 16) {
                    MyToast.showToast(R.string.tip_pws_bits_6_16)
                    return
                }
                // The dialog is shown before the request so that a later dismissLoading call has
                // something to close.
                dialog.show()
                // trim { it <= ' ' } strips spaces and control characters from both ends of each
                // value before it is sent.
                presenter.sendData(
                    etEmail.text.toString().trim { it <= ' ' },
                    etVarCode.text.toString().trim { it <= ' ' },
                    etPwd.text.toString().trim { it <= ' ' },
                    etInviteCode.text.toString().trim { it <= ' ' })
            }
            com.icctoro.xasq.R.id.tv_agreement -> {
                // Opens the privacy page in a WebViewAlertDialog over this screen.
                WebViewAlertDialog(this, "https://phone.app.example/#/staticpage/privacy").show()
            }
        }
    }


    /**
     * 验证用户名期望格式
     */
    private fun checkUpEmail(): Boolean {
        // Only checks that the text is non-empty and contains "@", so "a@" passes; each failing
        // case shows its own toast and falls through to return false.
        if (TextUtils.isEmpty(etEmail.text)) {
            Toast.makeText(this, R.string.tip_please_email, Toast.LENGTH_SHORT).show()
        } else {
            if (!etEmail.text.contains("@")) {
                Toast.makeText(this, R.string.tip_please_email_format, Toast.LENGTH_SHORT).show()
            } else {
                return true
            }

        }
        return false
    }

    /**
     * 当activity被销毁时 销毁倒计时
     */
    override fun onDestroy() {
        // The timer is stopped before super.onDestroy(); the !! relies on initView having created
        // it.
        countDownTimerUtil!!.autoHandleWhenActivityDestroy()
        super.onDestroy()
    }

    override fun sendVerCodeSuccess() {
        // Starts the countdown on the code button only after the presenter reports that the code
        // was sent.
        countDownTimerUtil?.autoHandleRequestStartTimer()
    }
}
