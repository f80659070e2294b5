/*
 * Runs an email-and-code login screen. initView sets up the shared login layout and the 120 second
 * countdown, and initEvent attaches the click and text listeners. Getting a code calls
 * getEmailVerCode, whose success starts the countdown. Logging in checks the input, shows a
 * loading dialog and calls sendLogin, which signs the form, adds device details and stores the
 * returned token and user id. getUserInfo then loads the profile and decides which screen opens
 * next, while the shared countdown field and values stored through SpUtil link these steps.
 */
package com.valsalio.didi.main.login

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import cn.jpush.android.api.JPushInterface

import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.main.MainActivity
import com.valsalio.didi.main.forgetPwd.ForgetPwdActivity
import com.valsalio.didi.main.register.CreateKeyActivity
import com.valsalio.didi.main.register.LtPassActivity
import com.valsalio.didi.main.register.RegisterActivity
import com.valsalio.didi.model.UserBean
import com.valsalio.didi.utils.CountDownTimerUtil
import com.valsalio.didi.utils.DateUtil
import com.valsalio.didi.utils.DeviceUtil
import com.valsalio.didi.utils.HttpReqAddSignUtil
import com.valsalio.didi.utils.MyToast
import com.valsalio.didi.utils.SpUtil
import com.valsalio.didi.view.ShadowView
import com.jaeger.library.StatusBarUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The activity is the click listener for every clickable view, so all navigation and validation is
 * chosen by view id in onClick.
 */
class QuickLoginActivity : BaseActivity(), View.OnClickListener {
    private lateinit var etEmail: EditText
    private lateinit var btnGetVerificationCode: Button
    private lateinit var etEmailVerCode: EditText
    private lateinit var btnLogin: Button
    /**
     * It is null until initView runs, so callers reach it with safe calls, both in the send-code
     * success handler and in onDestroy.
     */
    private var cdtu: CountDownTimerUtil? = null

    companion object {
        /**
         * onActivityResult finishes this screen when any activity started for a result returns
         * this code, for example the registration screen started with request code 1.
         */
        const val QUICK_LOGIN_SUCCESS_RESULT_CODE = 600
    }


    override fun getLayoutResId(): Int {
        return R.layout.activity_login
    }



    /**
     * The layout is shared with password login, so this method hides rl_pwd_login, shows
     * rl_quick_login and relabels the tv_quick_login link as a switch to password login. initEvent
     * must come last because its listeners read the lateinit fields assigned here.
     */
    override fun initView() {
        etEmail = findViewById<EditText>(R.id.et_email)
        etEmail.setText(SpUtil.getLastLoginUserAccount())
        btnGetVerificationCode = findViewById<Button>(R.id.btn_get_verification_code)
        etEmailVerCode = findViewById<EditText>(R.id.et_email_ver_code)
        btnLogin = findViewById(com.icctoro.xasq.R.id.btn_login_or_register);
        StatusBarUtil.setTranslucentForImageView(this, null);
        val centerShadowView: ShadowView = findViewById(R.id.shadow_view_center)
        centerShadowView.setShadowColor(ContextCompat.getColor(this, R.color.shadow_view_blue))

        etEmail.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_email_gray), null, null, null)
        etEmail.setText("")
        var tv_quick_login: TextView = findViewById(R.id.tv_quick_login)
        tv_quick_login.setText(getString(R.string.pwd_login))
        var tv_login_describe: TextView = findViewById(R.id.tv_login_describe)
        tv_login_describe.setText(getString(R.string.quick_login))
        etEmail.hint = getString(R.string.email)
        etEmail.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS

        // The countdown lasts 120 seconds and drives the get-code button's label. It is built as a
        // local, bound to the button, and then stored in the field for later calls.
        var cdtu = CountDownTimerUtil(120, getString(R.string.surplus), getString(R.string.click_get), R.color.qmui_config_color_transparent, R.color.qmui_config_color_transparent)
        cdtu.autoHandleWhenActivityCreate(btnGetVerificationCode)
        this.cdtu = cdtu;
        findViewById<RelativeLayout>(R.id.rl_pwd_login)?.setVisibility(View.GONE);
        findViewById<RelativeLayout>(R.id.rl_quick_login).setVisibility(View.VISIBLE);
        initEvent()
    }

    private fun initEvent() {
        btnGetVerificationCode.setOnClickListener(this);
        findViewById<TextView>(R.id.tv_quick_login).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_register)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_forget_pwd)?.setOnClickListener(this)
        findViewById<Button>(R.id.btn_login_or_register)?.setOnClickListener(this)

        // Each watcher checks its own field and the other one, so the login button is enabled only
        // while both fields hold text. Typing an email while the code field is still empty leaves
        // it disabled.
        etEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(it: Editable?) {
                btnLogin.isEnabled = it!!.isNotEmpty() && !TextUtils.isEmpty(etEmailVerCode.getText())
            }
        })

        etEmailVerCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(it: Editable?) {
                btnLogin.isEnabled = it!!.isNotEmpty() && !TextUtils.isEmpty(etEmail.getText())
            }
        })
    }


    /**
     * This closes any loading dialog still showing and passes the destroy event to the countdown
     * helper.
     */
    override fun onDestroy() {
        super.onDestroy()
        dialogDismiss()
        cdtu?.autoHandleWhenActivityDestroy()
    }


    /**
     * tv_quick_login starts LoginActivity and finishes this screen, so the user switches login
     * modes instead of stacking both screens.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            com.icctoro.xasq.R.id.tv_register -> {
                startActivityForResult(RegisterActivity::class.java, 1)
            }

            com.icctoro.xasq.R.id.tv_quick_login -> {
                startActivity(LoginActivity::class.java)
                finish()
            }

            R.id.btn_get_verification_code -> {
                // The email check only requires non-empty text that contains "@", so "a@" passes
                // and "abc" shows the format toast.
                if (!TextUtils.isEmpty(etEmail.getText()) && etEmail.getText().contains("@")) {
                    getEmailVerCode(etEmail.getText().toString().trim())
                } else {
                    MyToast.showToast(R.string.tip_please_email_format)
                }
            }

            com.icctoro.xasq.R.id.tv_forget_pwd -> {
                startActivity(Intent(this, ForgetPwdActivity::class.java))
            }

            com.icctoro.xasq.R.id.btn_login_or_register -> {
                if (!TextUtils.isEmpty(etEmail.getText()) && etEmail.getText().contains("@")) {
                    // The code must be exactly six characters. "12345" shows the toast and returns
                    // before the loading dialog appears.
                    if (etEmailVerCode.getText().length != 6) {
                        Toast.makeText(this,R.string.tip_ver_code_bits_small_6, Toast.LENGTH_SHORT)
                                .show()
                        return
                    }
                    // The dialog is shown before the request. It is dismissed in getUserInfo's
                    // success handler or in either onError handler.
                    showLoadingDialog();
                    sendLogin()
                } else {
                    Toast.makeText(this,R.string.tip_please_email_format, Toast.LENGTH_SHORT)
                            .show()
                }
            }
        }
    }

    /**
     * The countdown starts only in the success handler, so a failed send leaves the button ready
     * for another attempt.
     */
    private fun getEmailVerCode(email: String) {
        val paramMap = java.util.HashMap<String, Any>()
        paramMap["email"] = email;
        paramMap["templateCode"] = "user_7";

        RetrofitClient.get().retrofit.create(ApiService::class.java)
                .getVerCode("https://app.example/api/user/send/email",paramMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseObserver<Any?>() {
                    override fun onSuccess(data: Any?) {
                        MyToast.showToast(R.string.send_verification_code_success)
                        cdtu?.autoHandleRequestStartTimer();
                    }
                })
    }

    private fun sendLogin() {
        val inputEmail = etEmail.getText().toString().trim()
        val paramMap = java.util.HashMap<String, Any>()
        paramMap["userName"] = inputEmail;
        paramMap["validCode"] = etEmailVerCode.getText().toString().trim() ;
        paramMap["validCodeType"] = "email";
        // The timestamp goes in before getSign reads the map. userType and the device fields are
        // added only after signing, so the signature never covers them.
        paramMap["timestamp"] = DateUtil.getCurrentTime();

        val sign = HttpReqAddSignUtil.getSign(paramMap)
        paramMap["sign"] = sign

        paramMap["userType"] = 0;

        // Fall back to the IMEI, then to a pseudo id, when no device id is stored
        var deviceId = SpUtil.getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = DeviceUtil.getImei(this)
            if (TextUtils.isEmpty(deviceId)) deviceId = DeviceUtil.getUniquePsuedoID()
        }
        // The chosen id is stored so that later logins send the same value. The order is the
        // stored id, then the IMEI, then the pseudo id.
        SpUtil.setDeviceId(deviceId)
        paramMap["deviceId"] = deviceId;
        paramMap["deviceName"] = DeviceUtil.getManufacturerName();
        // 手机显示分辨率
        paramMap["resolution"] = DeviceUtil.getScreenWidth().toString() + "*" + DeviceUtil.getScreenHeight()
        paramMap["softwareVersion"] = DeviceUtil.getOSVersionName();
        // 手机型号
        paramMap["deviceVersion"] = DeviceUtil.getModelName();

        RetrofitClient.get().retrofit.create(ApiService::class.java)
                .reqValidCodeLogin(paramMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseObserver<LoginBean?>() {
                    // The token and user id are saved before getUserInfo runs. The push alias uses
                    // the user id read back from SpUtil.
                    override fun onSuccess(data: LoginBean?) {
                        if (data != null) {
                            SpUtil.setAccessToken(data.accessToken)
                            SpUtil.setUserId(data.userId)
                            SpUtil.setLastLoginUserAccount(inputEmail);
                            getUserInfo()
                            JPushInterface.setAlias(mContext, 1001, SpUtil.getUserId())
                        }
                    }

                    // The dialog is closed before the base error handling, because no user-info
                    // request will follow to close it.
                    override fun onError(e: Throwable) {
                        dialogDismiss()
                        super.onError(e)
                    }
                })
    }


    private fun dialogDismiss(){
        dismissLoadingDialog();
    }

    /**
     * This request runs only after a login succeeds. It closes the loading dialog and chooses the
     * next screen from the returned profile.
     */
    private fun getUserInfo() {
        RetrofitClient.get().retrofit.create(ApiService::class.java)
                .getMyUserInfo(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseObserver<UserBean>() {
                    override fun onSuccess(data: UserBean?) {
                        dialogDismiss()
                        assert(data != null)
                        // The bean's userId is replaced with the stored id before the bean is
                        // written, so the saved profile carries the id from login.
                        data!!.userId = SpUtil.getUserId()
                        SpUtil.setInviteCode(data.inviteCode)
                        Log.d("reqValidCodeLogin", "userId--onSuccess--"+data.userId)
                        SpUtil.writeUserBean(data);
                        // The stored user id is cleared here. Only the branch that opens
                        // MainActivity writes it back, so every other next screen starts with an
                        // empty stored id.
                        SpUtil.setUserId("")
                        // When the invite code is non-empty and not "0", the branches are checked
                        // in order. A Google auth status of 1 goes first, then an empty rsaPub
                        // opens key creation, then no stored created key opens key import, and
                        // otherwise MainActivity opens. An invite code of "0" or "" opens
                        // LtPassActivity with an empty invite_CODE.
                        if (data.inviteCode.isNotEmpty() && data.inviteCode != "0") {
                            if (data.googleAuthStatus == 1) startActivity(LoginGoogleValActivity::class.java)
                            else if (data.rsaPub.isEmpty()) startActivity(CreateKeyActivity::class.java)
                            else {
                                if (SpUtil.getCreateKey().isNullOrEmpty()) {
                                    startActivity(ImportKeyActivity::class.java)
                                } else {
                                    SpUtil.setUserId(data.userId)
                                    startActivity(MainActivity::class.java)
                                }
                            }
                        } else {
                            val bundle = Bundle()
                            bundle.putString("invite_CODE", "")
                            startActivity(LtPassActivity::class.java, bundle)
                        }
                        // This screen finishes after every branch, so back navigation never
                        // returns to it once the profile has loaded.
                        finish()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        dialogDismiss()
                    }
                })
    }

    /**
     * Only the result code is checked, so any request code that returns
     * QUICK_LOGIN_SUCCESS_RESULT_CODE closes this screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == QUICK_LOGIN_SUCCESS_RESULT_CODE) finish()
    }


}
