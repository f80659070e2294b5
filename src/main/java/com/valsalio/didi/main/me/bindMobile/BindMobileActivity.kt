/*
 * Lets the user bind a mobile number to the account, or change it if the stored user already has
 * one. The activity passes button taps and field text to the presenter, which answers through
 * sendMobileVerCodeSuccess, sendEmailVerCodeSuccess, success and failure. Two 120-second countdown
 * helpers, one for the email code button and one for the mobile code button, are attached in
 * initView, started only after a successful send, and released in onDestroy. The area-code picker
 * returns its choice through onActivityResult, which updates countryCode for later requests.
 */
package com.valsalio.didi.main.me.bindMobile

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.Toast

import com.valsalio.didi.R
import com.valsalio.didi.base.mvp.BaseMVPActivity
import com.valsalio.didi.main.forgetPwd.phoneNumArea.PhoneNumAreaActivity
import com.valsalio.didi.utils.CountDownTimerUtil
import com.valsalio.didi.utils.SpUtil
import kotlinx.android.synthetic.main.activity_bind_mobile.*

class BindMobileActivity : BaseMVPActivity<BindMobileContract.View, BindMobilePresenter>(), BindMobileContract.View {
    override fun createPresenter(): BindMobilePresenter {
        return BindMobilePresenter()
    }


    // True when the stored user's mobile is null or empty. It is passed to every presenter call
    // and picks the toolbar title.
    private var isBindMobile: Boolean = true

    override fun getLayoutResId(): Int {
        return R.layout.activity_bind_mobile
    }

    private var cdtuEmail: CountDownTimerUtil? = null
    private var cdtuPhone: CountDownTimerUtil? = null
    // Starts empty, is set from def_country_code in initView, and is then replaced by each picker
    // result.
    private var countryCode = ""
    override fun initView() {
        // Must be set before initToolbar, because the title depends on it.
        isBindMobile = SpUtil.readUserBean().mobile.isNullOrEmpty()
        initToolbar(false, if (isBindMobile) R.string.bind_mobile else R.string.change_mobile, R.drawable.ic_back)
        countryCode = resources.getString(R.string.def_country_code)
        cdtuEmail = CountDownTimerUtil(120, getString(R.string.surplus), getString(R.string.click_get), R.drawable.btn_blue_radius_5, R.drawable.btn_blue_radius_5)
        cdtuEmail?.autoHandleWhenActivityCreate(btn_get_email_verification_code)

        cdtuPhone = CountDownTimerUtil(120, getString(R.string.surplus), getString(R.string.click_get), R.drawable.btn_blue_radius_5, R.drawable.btn_blue_radius_5)
        cdtuPhone?.autoHandleWhenActivityCreate(btn_get_mobile_verification_code)
        initEvent()
    }


    override fun showLoading() {
    }

    override fun dismissLoading() {
    }


    private fun initEvent() {
        btn_get_email_verification_code.setOnClickListener {
            presenter.getEmailVerCode(isBindMobile)
        }
        btn_get_mobile_verification_code.setOnClickListener {
            // An empty number is rejected here with a toast, so no request is sent.
            if (TextUtils.isEmpty(cet_mobile.text)) {
                Toast.makeText(this, R.string.please_mobile_number, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Sends both the visible area code text and the separately kept countryCode.
            presenter.getMobileVerCode(isBindMobile, cet_mobile.text.toString(), tv_area_code.text.toString(), countryCode)
        }
        tv_area_code.setOnClickListener {
            val intent = Intent(this, PhoneNumAreaActivity::class.java)
            intent.putExtra("areaCode", tv_area_code.text.toString())
            // The request code is 100, but onActivityResult checks only resultCode.
            startActivityForResult(intent, 100)
        }
        btn_bind.setOnClickListener {
            toBind()
        }
        et_var_email_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Each watcher sets btn_bind from its own rule, so the last field edited decides.
                // Here the email code must be exactly 6 characters and both mobile fields must be
                // non-empty. For example, an email code of "12345" disables the button even when
                // the other fields are filled.
                btn_bind.isEnabled = (s!!.length == 6 && !TextUtils.isEmpty(cet_mobile.text) && !TextUtils.isEmpty(et_mobile_var_code.text))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        cet_mobile.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Checks only that the mobile number and mobile code are non-empty. The email code
                // is ignored.
                btn_bind.isEnabled = (s!!.isNotEmpty() && !TextUtils.isEmpty(et_mobile_var_code.text))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        et_mobile_var_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Requires a 6-character mobile code and a non-empty number. The email code is not
                // checked.
                btn_bind.isEnabled = s!!.length == 6 && !TextUtils.isEmpty(cet_mobile.text)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    private fun toBind() {
        // Uses countryCode rather than the tv_area_code text.
        presenter.sendBindData(isBindMobile, cet_mobile.text.toString(), countryCode, et_var_email_code.text.toString(), et_mobile_var_code.text.toString())
    }

    override fun sendMobileVerCodeSuccess() {
        Toast.makeText(this, R.string.send_verification_code_success, Toast.LENGTH_SHORT).show()
        // The countdown starts only after the presenter reports that the send succeeded.
        cdtuPhone?.autoHandleRequestStartTimer()
    }

    override fun sendEmailVerCodeSuccess() {
        Toast.makeText(this, R.string.send_verification_code_success, Toast.LENGTH_SHORT).show()
        cdtuEmail?.autoHandleRequestStartTimer()
    }

    override fun success() {
        Toast.makeText(this, R.string.bind_success, Toast.LENGTH_SHORT).show()
        // Returns result code 300 to the caller before closing.
        setResult(300)
        finish()
    }

    override fun failure(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a picker result of 100 updates the area code and countryCode.
        if (resultCode == 100) {
            tv_area_code.text = data?.getStringExtra("areaCode")
            countryCode = data?.getStringExtra("countryCode").toString()
        }
    }

    override fun onDestroy() {
        // Timers are released before the superclass tears down the activity.
        cdtuPhone?.autoHandleWhenActivityDestroy()
        cdtuEmail?.autoHandleWhenActivityDestroy()
        super.onDestroy()
    }
}
