/*
 * Shows the user's security settings: email binding, Google authenticator, login and transaction
 * passwords, three identity verification levels, a device key and an overall safety level.
 * initView finds the views and wires the row listeners, and initData reads the cached user from
 * SpUtil. That user drives both the labels (through initBindTextView and getIdAuthInfo) and which
 * screen each row opens. Child screens are started with request code 200; when one returns one of
 * the companion result codes, getUserInfo fetches a fresh user, caches it and redraws the labels.
 * A bound Google row opens a dialog whose code goes to getGoogleInfo.
 */
package com.valsalio.didi.main.me.safeSet

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.main.MainActivity
import com.valsalio.didi.main.me.bindEmail.BindEmailActivity
import com.valsalio.didi.main.me.changeLoginPwd.ChangeLoginPwdActivity
import com.valsalio.didi.main.me.transactionPwd.FirstSetTransactionPwdActivity
import com.valsalio.didi.main.me.transactionPwd.TransactionPwdActivity
import com.valsalio.didi.model.MessageEvent
import com.valsalio.didi.model.UserBean
import com.valsalio.didi.utils.AuthLevelUtil
import com.valsalio.didi.utils.EventBusUtil
import com.valsalio.didi.utils.MyAppUtil
import com.valsalio.didi.utils.MyToast
import com.valsalio.didi.utils.SpUtil
import com.valsalio.didi.view.GoogleVerAlertDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 安全设置
 */
class SafeSetActivity : BaseActivity() {

    private lateinit var tvBindEmail: TextView
    private lateinit var tvGoogleAuthenticator: TextView
    private lateinit var tvTransactionPwd: TextView
    private lateinit var viewSafeLevelMiddle: View
    private lateinit var viewSafeLevelHigh: View
    /**
     * Null until initData reads it from SpUtil. It is replaced by each successful getUserInfo
     * response, and every click handler and label reads the current value.
     */
    private var userBean: UserBean? = null
    /**
     * True only when the "formCreateKey" int extra equals 1. A missing extra defaults to 0, which
     * gives false.
     */
    private var isFormCreateKeyActivity: Boolean = false // 是否是从创建密钥过来的
    /**
     * Built in initView with a confirm callback that forwards the entered code to getGoogleInfo.
     * onDestroy dismisses it if it is still showing.
     */
    private lateinit var googleVerAlertDialog: GoogleVerAlertDialog // google二次验证dialog
    private lateinit var tvDeviceKey: TextView// 设备密钥
    private lateinit var tvIdAuthenticated2State:TextView// 身份认证2状态
    private lateinit var tvIdAuthenticated3State:TextView// 身份认证3状态

    /**
     * onActivityResult compares these values with resultCode, not requestCode. Every child screen
     * here is launched with request code 200.
     */
    companion object {
        const val BIND_RESULT_CODE = 300 // 绑定邮箱，改变密码，真实认证等等成功后，返回到此页面上
        const val CHANGE_TRANSACTION_PWD = 102 // 交易密码
        const val AUTH_ID_LEVEL_RESULT_CODE =101
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_safe_set
    }

    override fun initView() {
        EventBusUtil.register(this)
        initToolbar(false, R.string.safe_set, R.drawable.ic_back)
        isFormCreateKeyActivity = intent.getIntExtra("formCreateKey", 0) == 1
        viewSafeLevelMiddle = findViewById(R.id.view_safe_level_middle)
        viewSafeLevelHigh = findViewById(R.id.view_safe_level_high)
        tvBindEmail = findViewById(R.id.tv_bind_email)
        tvGoogleAuthenticator = findViewById(R.id.tv_google_authenticator)
        tvTransactionPwd = findViewById(R.id.tv_transaction_pwd)
        tvIdAuthenticated2State = findViewById(com.icctoro.xasq.R.id.tv_id_authenticated_2_state)
        tvIdAuthenticated3State = findViewById(com.icctoro.xasq.R.id.tv_id_authenticated_3_state)
        tvDeviceKey = findViewById(R.id.tv_device_key)
        // The copy row copies whatever text this view shows, so it copies the stored key as set
        // here.
        tvDeviceKey.text = SpUtil.getCreateKey()
        initEvent()
        toolbar?.setNavigationOnClickListener {
            closeActivity()
        }
        googleVerAlertDialog = GoogleVerAlertDialog(this, GoogleVerAlertDialog.BtnSureOnClick { googleValidCode ->
            getGoogleInfo(googleValidCode)
        })
    }

    /**
     * Shared by the toolbar arrow and the back key. When the screen was opened from key creation,
     * MainActivity is started before finishing so the user lands there rather than on the previous
     * screen.
     */
    private fun closeActivity() {
        if (isFormCreateKeyActivity) {
            startActivity(MainActivity::class.java)
        }
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity()
        }
        // After closeActivity has run, the key event is still passed on to the superclass.
        return super.onKeyDown(keyCode, event)
    }

    private fun initEvent() {
        findViewById<LinearLayout>(R.id.ll_bind_email).setOnClickListener {
            // Binding opens only when the email is null or empty. With an email already bound, the
            // tap does nothing.
            if (userBean?.email.isNullOrEmpty()) {
                // 未绑定邮箱
                startActivityForResult(BindEmailActivity::class.java, 200)
            }
        }
        findViewById<LinearLayout>(R.id.ll_bind_google).setOnClickListener {
            // 未绑定google
            if (userBean?.googleAuthStatus == 0) {
                startActivityForResult(GoogleVerActivity::class.java, 200)
            } else {
                // Any status other than 0, including a null user (null == 0 is false), shows the
                // verification dialog. Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog's input
                // field bring up the soft keyboard.
                googleVerAlertDialog.show()
                googleVerAlertDialog.window?.clearFlags(
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            }
        }
        findViewById<LinearLayout>(R.id.ll_change_login_pwd).setOnClickListener {
            // Changing the login password requires a bound email; otherwise a toast explains this
            // and nothing opens.
            if (userBean?.email.isNullOrEmpty()){
                MyToast.showToast(R.string.tip_first_bind_email)
                return@setOnClickListener
            }
            startActivity(ChangeLoginPwdActivity::class.java)
        }
        findViewById<LinearLayout>(R.id.ll_change_transaction_pwd).setOnClickListener {
            // The order matters. An unset transaction password always goes to first-time setup,
            // whatever the email and Google state. The email-or-Google check applies only after
            // that. Example: existFundPassWord true, no email and googleAuthStatus 1 opens
            // TransactionPwdActivity.
            if (userBean?.existFundPassWord == false) { // 未设置交易密码
                startActivityForResult(FirstSetTransactionPwdActivity::class.java, 200)
            } else if (userBean?.email.isNullOrEmpty() && userBean?.googleAuthStatus == 0) { // 未绑定邮箱和未绑定google
                MyToast.showToast(R.string.tip_no_first_change_transaction_password)
            } else {
                startActivityForResult(TransactionPwdActivity::class.java, 200)
            }
        }
        findViewById<LinearLayout>(R.id.ll_id_authenticated_1).setOnClickListener {
            // Opens level 1 only while authLevel is 0 and authStatus is 0, 2 or 3. Any other
            // status, such as 1, ignores the tap.
            if (userBean?.authLevel == 0 && (userBean?.authStatus == 0 || userBean?.authStatus == 2 ||userBean?.authStatus ==3)) {
                startActivityForResult(AuthActivity1::class.java,200)
            }
        }

        findViewById<LinearLayout>(R.id.ll_id_authenticated_2).setOnClickListener {
            // A toast asks for level 1 first when authLevel is 0. At exactly level 1 with status
            // 0, 2 or 3, AuthActivity2 opens; at level 2 or higher the tap does nothing.
            if (userBean?.authLevel!! < 1) {
                Toast.makeText(this, R.string.first_primary_finish_auth, Toast.LENGTH_SHORT).show()
            } else {
                if (userBean?.authLevel == 1 && (userBean?.authStatus == 0 || userBean?.authStatus == 2||userBean?.authStatus ==3)) {
                    startActivityForResult(AuthActivity2::class.java,200)
                }
            }

        }
        findViewById<LinearLayout>(R.id.ll_id_authenticated_3).setOnClickListener {
            // Same pattern one level up: below 2 shows a toast, and exactly 2 with status 0, 2 or
            // 3 opens AuthActivity3.
            if (userBean?.authLevel!! < 2) {
                Toast.makeText(this, R.string.first_secondary_finish_auth, Toast.LENGTH_SHORT).show()
            } else {
                if (userBean?.authLevel == 2 && (userBean?.authStatus == 0 || userBean?.authStatus == 2||userBean?.authStatus ==3)) {
                    startActivityForResult(AuthActivity3::class.java,200)
                }
            }
        }
        findViewById<TextView>(R.id.tv_copy_key).setOnClickListener {
            // The toast appears only when the copy reports success; a failed copy gives no
            // feedback.
            val isCopySuccess = MyAppUtil.copyContent(tvDeviceKey.text.toString())
            if(isCopySuccess){
                MyToast.showToast(R.string.copy_success)
            }
        }
    }

    override fun initData() {
        super.initData()
        // The labels below are filled from this cached copy. Fresh server data arrives only
        // through getUserInfo.
        userBean = SpUtil.readUserBean()
        getIdAuthInfo()
        initBindTextView()
    }

    private fun initBindTextView() {
        // A null user or empty email shows no_bind; otherwise the email itself is shown.
        tvBindEmail.text= if (TextUtils.isEmpty(userBean?.email)) getString(R.string.no_bind) else userBean?.email
        // Only status 0 shows no_authenticated. Any other value, including a null user, shows
        // authenticated.
        this.tvGoogleAuthenticator.text = getString(if (userBean?.googleAuthStatus == 0) R.string.no_authenticated else R.string.authenticated)
        // Only an explicit true shows change; false or a null user shows no_set.
        this.tvTransactionPwd.text = getString(if (userBean?.existFundPassWord == true) R.string.change else R.string.no_set)
        // Level 0 keeps the default low styling. Level 1 colours the text and the middle bar. Any
        // other value, such as 2 or a null user, shows high and colours both bars.
        when (userBean?.secureLevel) {
            0 -> {
                findViewById<TextView>(R.id.tv_safe_level).text = getString(R.string.safe_level_low)
            }
            1 -> {
                findViewById<TextView>(R.id.tv_safe_level).text = getString(R.string.safe_level_middle)
                findViewById<TextView>(R.id.tv_safe_level).setTextColor(ContextCompat.getColor(this, R.color.safe_level_middle))
                viewSafeLevelMiddle.setBackgroundResource(R.drawable.bg_safe_level_middle)
            }
            else -> {
                findViewById<TextView>(R.id.tv_safe_level).text = getString(R.string.safe_level_high)
                findViewById<TextView>(R.id.tv_safe_level).setTextColor(ContextCompat.getColor(this, R.color.safe_level_high))
                viewSafeLevelMiddle.setBackgroundResource(R.drawable.bg_safe_level_middle)
                viewSafeLevelHigh.setBackgroundResource(R.drawable.bg_safe_level_high)
            }
        }
    }
    /**
     * Only the row for the current level gets the real authStatus, and lower rows get -1. Example:
     * authLevel 1 with authStatus 2 sets row 1 to -1 and row 2 to 2, then returns before row 3.
     * Level 3 sets all three rows to -1. Levels above 3 leave row 3 as it was.
     */
    private fun getIdAuthInfo(){ // 获取身份认证信息
        userBean?.apply {
            // 只显示当前认证等级对应的状态，之前的等级显示为-1状态
            if (userBean!!.authLevel == 0){
                AuthLevelUtil.getAuthLevelString(this@SafeSetActivity,findViewById(R.id.tv_id_authenticated_1_state),userBean!!.authStatus)
                return@apply
            }else{
                AuthLevelUtil.getAuthLevelString(this@SafeSetActivity,findViewById(R.id.tv_id_authenticated_1_state),-1)
            }
            if (userBean!!.authLevel == 1){
                AuthLevelUtil.getAuthLevelString(this@SafeSetActivity,findViewById(R.id.tv_id_authenticated_2_state),userBean!!.authStatus)
                return@apply
            }else{
                AuthLevelUtil.getAuthLevelString(this@SafeSetActivity,findViewById(R.id.tv_id_authenticated_2_state),-1)

            }
            if (userBean!!.authLevel == 2){
                AuthLevelUtil.getAuthLevelString(this@SafeSetActivity,findViewById(R.id.tv_id_authenticated_3_state),userBean!!.authStatus)
            }else{
                if (userBean!!.authLevel == 3){
                    AuthLevelUtil.getAuthLevelString(this@SafeSetActivity,findViewById(R.id.tv_id_authenticated_3_state),-1)
                }
            }
        }
    }

    /**
     * The request runs on the io scheduler and delivers on the main thread. onSuccess caches the
     * new user, then redraws both the verification rows and the binding labels, so the screen
     * matches the server after a child screen reports a change.
     */
    private fun getUserInfo() {
        RetrofitClient.get().retrofit.create(ApiService::class.java).getMyUserInfo(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseObserver<UserBean>() {
                    override fun onSuccess(data: UserBean?) {
                        assert(data != null)
                        SpUtil.writeUserBean(data)
                        userBean = data
                        getIdAuthInfo()
                        initBindTextView()// 修改UI
                    }
                })
    }

    /**
     * 获取谷歌密钥
     */
    private fun getGoogleInfo(googleValidCode: String) {
        RetrofitClient.get().retrofit.create(ApiService::class.java).getGoogleInfo(googleValidCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseObserver<GoogleSecretBean>() {
                    // The dialog's code is sent to the server. On success, the returned userName
                    // and secretKey are handed to GoogleAuthInfoActivity under the keys
                    // "accountName" and "secretKey", then the dialog's setOnDismiss is called.
                    override fun onSuccess(data: GoogleSecretBean?) {
                        val bundle = Bundle()
                        bundle.putString("accountName", data?.userName)
                        bundle.putString("secretKey", data?.secretKey)
                        startActivity(GoogleAuthInfoActivity::class.java, bundle)
                        googleVerAlertDialog.setOnDismiss()
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode is ignored. Any other resultCode, such as a cancelled child screen, leaves
        // the cached user and labels unchanged.
        if (resultCode == BIND_RESULT_CODE || resultCode == CHANGE_TRANSACTION_PWD||resultCode == AUTH_ID_LEVEL_RESULT_CODE) {
            getUserInfo()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveEvent(event: MessageEvent<*>) {
    }

    /**
     * Unregistering pairs with the register call in initView. A dialog still showing is dismissed
     * so it does not outlive the activity's window.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
        if (googleVerAlertDialog.isShowing){
            googleVerAlertDialog.dismiss()
        }
    }
}
