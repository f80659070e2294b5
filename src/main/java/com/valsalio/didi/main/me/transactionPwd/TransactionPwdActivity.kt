/*
 * Lets the user set or change a six-digit transaction password after verifying with an email code,
 * a mobile code or a six-digit Google code. initView reads the cached UserBean, wires every
 * listener, then selects the first bound method through setTab. Text watchers keep the confirm
 * button enabled only while each input the current method needs is non-empty. toSubmit checks
 * lengths and that the two passwords match, then passes the password, code and validCodeType to
 * the presenter. Shared state decides which code field is read and which code is requested:
 * validCodeType, isGetEmailVerCode and the visibility setTab gives the code widgets.
 */
package com.valsalio.didi.main.me.transactionPwd

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.valsalio.didi.R
import com.valsalio.didi.base.mvp.BaseMVPActivity
import com.valsalio.didi.model.UserBean
import com.valsalio.didi.utils.CountDownTimerUtil
import com.valsalio.didi.utils.MyToast
import com.valsalio.didi.utils.SpUtil
import com.valsalio.didi.view.PwdEditText

class TransactionPwdActivity : BaseMVPActivity<TransactionPwdContract.View, TransactionPwdPresenter>(),
        TransactionPwdContract.View {

    private lateinit var tabEmailVer: TextView
    private lateinit var tabMobileVer: TextView
    private lateinit var tabGoogleVer: TextView
    private lateinit var tvTypeContent: TextView
    private lateinit var etVarCode: EditText
    private lateinit var btnGetVerificationCode: Button
    private lateinit var etPwd: EditText
    private lateinit var ivShowOrHidePwd: ImageView
    private lateinit var ivShowOrHidePwdAgain: ImageView
    private lateinit var etAgainPwd: EditText
    private lateinit var btnSure: Button
    private var isPwdVisible = false // 新密码是否可见
    private var isPwdVisibleAgain = false // 再次确认的密码是否可见
    /**
     * Created in initView, so it is null before then; the later uses go through safe calls.
     */
    private var cdtu: CountDownTimerUtil? = null
    /**
     * True asks the presenter for an email code and false for a mobile code; setTab(2) leaves it
     * unchanged, but the Google tab hides the get-code button anyway.
     */
    private var isGetEmailVerCode = true//获取邮箱／手机验证码
    private lateinit var userBean:UserBean
    /**
     * Holds "email", "mobile" or "google". It stays "" when no method is bound, and toSubmit then
     * treats the screen as a non-Google method.
     */
    private var validCodeType = ""//验证类型 用于提交
    /**
     * Derived only from existFundPassWord and used here only to choose the toolbar title.
     */
    private var isSetPwd=true// 是否是设置密码 或则重置
    /**
     * The loading and failure callbacks of the contract do nothing on this screen.
     */
    override fun showLoading() {
    }

    override fun dismissLoading() {
    }

    override fun failure(msg: String) {
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_transaction_pwd
    }

    override fun createPresenter(): TransactionPwdPresenter {
        return TransactionPwdPresenter()
    }

    override fun initView() {
        userBean = SpUtil.readUserBean()
        isSetPwd =  !userBean.existFundPassWord
        initToolbar(false,if (isSetPwd) R.string.set_transaction_pwd else R.string.change_transaction_pwd, R.drawable.ic_back)
        tabEmailVer = findViewById(R.id.tab_email_ver)
        tabMobileVer = findViewById(R.id.tab_mobile_ver)
        tabGoogleVer = findViewById(R.id.tab_google_ver)
        tvTypeContent = findViewById(R.id.tv_type_content)
        etVarCode = findViewById(R.id.et_var_code)
        btnGetVerificationCode = findViewById(R.id.btn_get_verification_code)
        etPwd = findViewById(R.id.et_pwd)
        ivShowOrHidePwd = findViewById(R.id.iv_show_or_hide_pwd)
        ivShowOrHidePwdAgain = findViewById(R.id.iv_show_or_hide_pwd_again)
        etAgainPwd = findViewById(R.id.et_again_pwd)
        btnSure = findViewById(R.id.btn_sure)
        // Listeners are registered before setTab runs, so setTab clearing the fields fires the
        // watchers, which leaves the confirm button disabled.
        initEvent()
        //初始化 类型选择  优先选择：邮箱>手机号>谷歌
        if (!userBean.email.isNullOrEmpty()) {
            //绑定了 邮箱
            setTab(0)
        } else if (!userBean.mobile.isNullOrEmpty()) {
            //绑定了 手机号
            setTab(1)
        } else if (userBean.googleAuthStatus != 0) {
            //绑定了  谷歌
            setTab(2)
        }
        // The helper is attached to the get-code button here and released in onDestroy; the
        // countdown itself is started only from sendVerCodeSuccess.
        cdtu = CountDownTimerUtil(120, getString(R.string.surplus), getString(R.string.click_get), R.drawable.btn_blue_radius_5, R.drawable.btn_blue_radius_5)
        cdtu!!.autoHandleWhenActivityCreate(btnGetVerificationCode)
    }


    /**
     * 事件的注册
     */
    private fun initEvent() {
        //绑定邮箱 tab
        tabEmailVer.setOnClickListener(object : View.OnClickListener {
            // A tab switches only if its method is bound in the cached user; otherwise a toast
            // asks the user to bind it first. The Google tab tests googleAuthStatus against 0
            // instead of a string.
            override fun onClick(p0: View?) {
                //已绑定 邮箱
                if (userBean.email.isNullOrEmpty()) {
                    MyToast.showToast(R.string.tip_first_bind_email)
                } else {
                    setTab(0)
                }
            }
        })

        tabMobileVer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                //已绑定 手机
                if (userBean.mobile.isNullOrEmpty()) {
                    MyToast.showToast(R.string.tip_first_bind_mobile)
                } else {
                    setTab(1)
                }
            }
        })

        tabGoogleVer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (userBean.googleAuthStatus == 0) {
                    MyToast.showToast(R.string.tip_first_google)
                } else {
                    setTab(2)
                }
            }
        })
        btnGetVerificationCode.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // The flag picks email (true) or mobile (false) as the channel for the code
                // request.
                presenter.getVerCode(isGetEmailVerCode)
            }
        })

        //点击眼睛图标，切换密码可显示和不可显示
        ivShowOrHidePwd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The branch reads the old state, and the flag is flipped afterwards: starting
                // from false, one click shows plain text with the show icon and sets the flag to
                // true.
                if (isPwdVisible) {
                    etPwd.transformationMethod = PasswordTransformationMethod.getInstance()
                    ivShowOrHidePwd.setImageResource(R.drawable.ic_hide_content)
                } else {
                    etPwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    ivShowOrHidePwd.setImageResource(R.drawable.ic_show_content)
                }
                isPwdVisible = !isPwdVisible
            }
        })

        //点击再次输入密码的眼睛图标，切换密码可显示和不可显示
        ivShowOrHidePwdAgain.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (isPwdVisibleAgain) {
                    etAgainPwd.transformationMethod = PasswordTransformationMethod.getInstance()
                    ivShowOrHidePwdAgain.setImageResource(R.drawable.ic_hide_content)
                } else {
                    etAgainPwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    ivShowOrHidePwdAgain.setImageResource(R.drawable.ic_show_content)
                }
                isPwdVisibleAgain = !isPwdVisibleAgain
            }
        })
        btnSure.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                toSubmit()
            }
        })

        etVarCode.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The confirm button needs a non-empty code and both non-empty passwords; exact
                // lengths and the match are checked only in toSubmit.
                val a =if(TextUtils.isEmpty(s)) false
                else TextUtils.isEmpty(etPwd.text.toString().trim())==false&&
                     TextUtils.isEmpty(etAgainPwd.text.toString().trim()) ==false
                btnSure.isEnabled=a
            }

        })

        etPwd.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // In Google mode the six-character PwdEditText replaces the code field, so a
                // Google code of "12345" keeps the button disabled even when both passwords are
                // filled.
                var isVer = validCodeType=="google"
                val a =if(TextUtils.isEmpty(s)) false
                else if(isVer){
                    val pv = findViewById<PwdEditText>(R.id.et_google_ver_code)
                    pv.text!=null&&pv.text!!.length==6&&
                            TextUtils.isEmpty(etAgainPwd.text.toString().trim()) ==false
                }else{
                    TextUtils.isEmpty(etVarCode.text.toString().trim())==false&&
                            TextUtils.isEmpty(etAgainPwd.text.toString().trim()) ==false
                }
                btnSure.isEnabled=a
            }

        })

        etAgainPwd.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                var isVer = validCodeType=="google"
                // This is the same rule seen from the confirmation field, and an empty new
                // password always disables the button.
                val a =if(TextUtils.isEmpty(s)) false
                else if(TextUtils.isEmpty(etPwd.text.toString().trim())){
                    false
                }else if(isVer){
                    val pv = findViewById<PwdEditText>(R.id.et_google_ver_code)
                    pv.text!=null&&pv.text!!.length==6
                }else{
                    TextUtils.isEmpty(etVarCode.text.toString().trim())==false
                }
                btnSure.isEnabled=a
            }

        })

        val pv = findViewById<PwdEditText>(R.id.et_google_ver_code)
        pv.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Requires exactly six characters of Google code and both passwords, without
                // looking at validCodeType or etVarCode.
                val a =if(s!=null&&s.length==6) {
                    TextUtils.isEmpty( etPwd.text.toString().trim())==false&&
                            TextUtils.isEmpty(etAgainPwd.text.toString().trim()) ==false
                }else false
                btnSure.isEnabled=a
            }

        })
    }

    /**
     * 校验输入并提交
     */
    private fun toSubmit() {
        // Checks run in order and stop at the first failure: code length (skipped for Google), new
        // password length, then equality. For example, "12345 " trims to five characters and shows
        // the six-digit toast.
        var verCode =etVarCode.text.toString().trim()
        val isVer = validCodeType=="google"
        if (!isVer&&verCode.length != 6) {
            Toast.makeText(this, R.string.tips_ver_pwd_bits_6, Toast.LENGTH_SHORT).show()
            return
        }

        val newPwd = etPwd.text.toString().trim()
        if (newPwd.length != 6) {
            Toast.makeText(this, R.string.tips_pwd_bits_6, Toast.LENGTH_SHORT).show()
            return
        }

        val newPwdAgain = etAgainPwd.text.toString().trim()
        if (newPwd != newPwdAgain) {
            Toast.makeText(this, R.string.two_pwd_no_same, Toast.LENGTH_SHORT).show()
            return
        }
        if(isVer){
            val pv = findViewById<PwdEditText>(R.id.et_google_ver_code)
            // The Google code is read untrimmed and not length-checked here; it is reached only
            // when the watcher logic has enabled the button.
            verCode = pv.text.toString()
        }
        // The code is "email", "mobile" or "google" from setTab, or "" when no method was ever
        // selected.
        presenter.sendData(newPwd,verCode,validCodeType)
    }

    /**
     * Every call first grays the tabs and clears all three inputs, then highlights and configures
     * the chosen method. For index 1 or 2 with a hidden tab, the tabs stay gray while
     * validCodeType keeps its previous value.
     */
    private fun setTab(index: Int) {
        val context: Context = this
        //选中时 展示改变的项目
        tabEmailVer.setTextColor(ContextCompat.getColor(context,R.color.btn_login_gray))
        etVarCode.setText("")
        etPwd.setText("")
        etAgainPwd.setText("")
        if (tabMobileVer.visibility == View.VISIBLE) {
            tabMobileVer.setTextColor(ContextCompat.getColor(context,R.color.btn_login_gray))
        }

        if (tabGoogleVer.visibility == View.VISIBLE) {
            tabGoogleVer.setTextColor(ContextCompat.getColor(context,R.color.btn_login_gray))
        }

        if (index == 0) {
            isGetEmailVerCode = true
            validCodeType = "email"
            tabEmailVer.setTextColor(ContextCompat.getColor(context,R.color.btn_login_blue))
            // Reads the user from SpUtil again instead of the userBean field loaded in initView.
            tvTypeContent.setText(SpUtil.readUserBean().email)
            etVarCode.setHint(R.string.please_email_ver_code)
            // The email and mobile methods show the code row with its get-code button and hide the
            // Google code input; the Google method does the reverse.
            val pv = findViewById<PwdEditText>(R.id.et_google_ver_code)
            pv.visibility = View.GONE
            val ll = findViewById<LinearLayout>(R.id.ll_get_ver_code)
            ll.visibility = View.VISIBLE
        } else if (index == 1) {
            if (tabMobileVer.visibility == View.VISIBLE) {
                isGetEmailVerCode = false
                validCodeType = "mobile"
                tabMobileVer.setTextColor(ContextCompat.getColor(context,R.color.btn_login_blue))
                tvTypeContent.setText(SpUtil.readUserBean().mobile)
                etVarCode.setHint(R.string.please_mobile_number_ver_code)
                val pv = findViewById<PwdEditText>(R.id.et_google_ver_code)
                pv.visibility = View.GONE
                val ll = findViewById<LinearLayout>(R.id.ll_get_ver_code)
                ll.visibility = View.VISIBLE
            }
        } else if (index == 2) {
            if (tabGoogleVer.visibility == View.VISIBLE) {
                validCodeType = "google"
                tabGoogleVer.setTextColor(ContextCompat.getColor(context,R.color.btn_login_blue))
                // The Google method also shows the user's email as the account label.
                tvTypeContent.setText(SpUtil.readUserBean().email)
                val pv = findViewById<PwdEditText>(R.id.et_google_ver_code)
                pv.visibility = View.VISIBLE
                val ll = findViewById<LinearLayout>(R.id.ll_get_ver_code)
                ll.visibility = View.GONE
            }
        }
    }

    override fun sendVerCodeSuccess() {
        Toast.makeText(this, R.string.send_verification_code_success, Toast.LENGTH_SHORT).show()
        // The countdown starts only after a code was reported as sent, so a failed request leaves
        // the button usable.
        cdtu?.autoHandleRequestStartTimer()
    }

    override fun success() {
        // Writing the flag back to the cache makes the next visit open in change mode. The caller
        // receives result code 102.
        userBean.existFundPassWord=true
        SpUtil.writeUserBean(userBean)
        Toast.makeText(this, R.string.set_success, Toast.LENGTH_SHORT).show()
        this.setResult(102)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the countdown helper when the activity is torn down.
        cdtu?.autoHandleWhenActivityDestroy()
    }
}
