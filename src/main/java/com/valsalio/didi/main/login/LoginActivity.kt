/*
 * Handles password login: it collects an account and a password, passes them to
 * LoginPresenter.sendData, and routes the user by the returned account state. On start, initData
 * wipes the stored session, so each visit begins signed out. The LoginContract.View callbacks
 * (showLoading, dismissLoading, success, failure) drive the tip dialog and navigation. success
 * always finishes this screen after choosing the next one, while failure only hides the dialog and
 * shows a message. Register, quick login, forgot password, password visibility and submit are all
 * dispatched from the single onClick.
 */
package com.valsalio.didi.main.login

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import cn.jpush.android.api.JPushInterface

import com.valsalio.didi.R
import com.valsalio.didi.base.mvp.BaseMVPActivity
import com.valsalio.didi.main.MainActivity
import com.valsalio.didi.main.forgetPwd.ForgetPwdActivity
import com.valsalio.didi.main.register.CreateKeyActivity
import com.valsalio.didi.main.register.LtPassActivity
import com.valsalio.didi.main.register.RegisterActivity
import com.valsalio.didi.model.UserBean
import com.valsalio.didi.utils.QMUIDialogUtil
import com.valsalio.didi.utils.SpUtil
import com.valsalio.didi.view.ShadowView
import com.jaeger.library.StatusBarUtil
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

class LoginActivity : BaseMVPActivity<LoginContract.View, LoginPresenter>(), LoginContract.View, View.OnClickListener {

    private lateinit var etEmailOrUserName: EditText
    private lateinit var etPwd: EditText
    private lateinit var btnLogin: Button
    /**
     * Created once in initView with an empty message. It is dismissed by dismissLoading, which
     * failure and onDestroy also call.
     */
    private lateinit var dialog: QMUITipDialog
    /**
     * 密码是否可见
     */
    private var isPwdVisible = false

    override fun createPresenter(): LoginPresenter {
        return LoginPresenter()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_login
    }

    override fun initView() {
        StatusBarUtil.setTranslucentForImageView(this, null)
        etEmailOrUserName = findViewById(R.id.et_email)
        etPwd = findViewById(com.icctoro.xasq.R.id.et_pwd)
        btnLogin = findViewById(com.icctoro.xasq.R.id.btn_login_or_register)
        val shadowView = findViewById<ShadowView>(R.id.shadow_view_center)
        shadowView.setShadowColor(ContextCompat.getColor(this, R.color.shadow_view_blue))
        val tvDescribe = findViewById<TextView>(R.id.tv_login_describe)
        tvDescribe.text = getString(R.string.pwd_login)
        dialog = QMUIDialogUtil.getTipLoading(this, "")
        // Prefills the account field with the last account SpUtil recorded.
        etEmailOrUserName.setText(SpUtil.getLastLoginUserAccount())


        findViewById<TextView>(R.id.tv_register)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_quick_login)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_forget_pwd)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_show_or_hide_pwd)?.setOnClickListener(this)
        btnLogin.setOnClickListener(this)
        // Only characters found in the user_name_format string can be typed. TYPE_CLASS_TEXT keeps
        // a normal text keyboard instead of the numeric one DigitsKeyListener would otherwise
        // request.
        etEmailOrUserName.keyListener = object : DigitsKeyListener() {
            override fun getAcceptedChars(): CharArray {
                return getString(R.string.user_name_format).toCharArray()
            }

            override fun getInputType(): Int {
                return InputType.TYPE_CLASS_TEXT
            }
        }
        etEmailOrUserName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Both watchers apply the same rule: the account needs at least 5 characters and
                // the password at least 6. For example, account "abcd" with password "123456"
                // stays disabled until a fifth account character is typed.
                btnLogin.isEnabled = (s!!.length >= 5 && !TextUtils.isEmpty(etPwd.text) && etPwd.text.toString().length >= 6)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        etPwd.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                btnLogin.isEnabled = (s!!.length >= 6 && !TextUtils.isEmpty(etEmailOrUserName.text) && etEmailOrUserName.text.toString().length >= 5)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    override fun initData() {
        super.initData()
        // Runs clearAllDate on the stored bean and saves it back with an empty invite code. The
        // user id and access token are then blanked, so arriving here ends any earlier session.
        if (SpUtil.readUserBean() != null) {
            val userBean = SpUtil.readUserBean()
            userBean?.clearAllDate()
            SpUtil.setInviteCode("")
            SpUtil.writeUserBean(userBean)
        }
        SpUtil.setUserId("")
        SpUtil.setAccessToken("")
    }

    /**
     * These counters only number the show and dismiss calls in the debug log.
     */
    var shoewntdex = 0
    override fun showLoading() {
        shoewntdex++
        Log.d("showLoadingdd", "staret--" + shoewntdex)
        dialog.show()
    }

    var hindwntdex = 0
    override fun dismissLoading() {
        hindwntdex++

        if (dialog.isShowing) {
            dialog.dismiss()
            Log.d("showLoadingdd", hindwntdex.toString() + "")

        }
    }

    /**
     * The checks run in order and the first match wins: empty invite code, Google verification
     * status 1, empty public key, then no locally saved key. Only a user who passes all four
     * reaches MainActivity. For example, a user with an invite code, googleAuthStatus 0 and a
     * non-empty rsaPub but no saved key goes to ImportKeyActivity.
     */
    override fun success(userBean: UserBean) {
        if (userBean.inviteCode.isEmpty()) {
            val bundle = Bundle()
            bundle.putString("invite_CODE", "")
            startActivity(LtPassActivity::class.java, bundle)
        } else if (userBean.googleAuthStatus == 1) {
            startActivity(LoginGoogleValActivity::class.java)
        } else if (userBean.rsaPub.isEmpty()) {
            startActivity(CreateKeyActivity::class.java)
        } else if (SpUtil.getCreateKey().isNullOrEmpty()) {
            startActivity(ImportKeyActivity::class.java)
        } else {
            // The push alias uses sequence 1001 and the user id. This is the only branch here that
            // saves the user id.
            JPushInterface.setAlias(mContext, 1001, userBean.userId)
            SpUtil.setUserId(userBean.userId)
            startActivity(MainActivity::class.java)
        }
        // Runs after every branch, so this screen never stays beneath the next one.
        finish()
    }

    override fun failure(msg: String?) {
        dismissLoading()
        if (!msg.isNullOrEmpty()) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.icctoro.xasq.R.id.tv_register -> {
                // Uses request code 600; onActivityResult closes this screen when the register
                // flow returns result code 600.
                startActivityForResult(RegisterActivity::class.java, 600)
            }

            com.icctoro.xasq.R.id.tv_quick_login -> {
                startActivity(QuickLoginActivity::class.java)
                finish()
            }
            com.icctoro.xasq.R.id.iv_show_or_hide_pwd -> {
                // The flag is flipped after the transformation and icon change, so it always
                // describes the state just applied. HideReturnsTransformationMethod shows the
                // password as plain text.
                if (isPwdVisible) {
                    etPwd.transformationMethod = PasswordTransformationMethod.getInstance()
                    findViewById<ImageView>(R.id.iv_show_or_hide_pwd)
                            .setImageResource(R.drawable.ic_hide_content)
                } else {
                    etPwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    findViewById<ImageView>(R.id.iv_show_or_hide_pwd)
                            .setImageResource(R.drawable.ic_show_content)
                }
                isPwdVisible = !isPwdVisible
            }

            com.icctoro.xasq.R.id.tv_forget_pwd -> {
                startActivity(Intent(this, ForgetPwdActivity::class.java))
            }
            com.icctoro.xasq.R.id.btn_login_or_register -> {
                // Repeats the six-character password rule that the watchers already use to gate
                // the button.
                if (etPwd.text.length < 6) {
                    Toast.makeText(this, R.string.tip_pws_bits_6_16, Toast.LENGTH_SHORT).show()
                } else {
                    presenter.sendData(etEmailOrUserName.text.toString(), etPwd.text.toString())

                }
            }

        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the result code is compared; requestCode is not checked.
        if (resultCode == 600) {
            finish()
        }
    }
    override fun onDestroy() {
        // The tip dialog is dismissed before super.onDestroy runs, so it is closed while the
        // activity is still alive.
        dismissLoading()
        super.onDestroy()
    }
}
