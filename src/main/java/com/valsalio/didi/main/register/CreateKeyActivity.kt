/*
 * Generates an RSA key pair when data loads, keeps both Base64 strings, and shows the private one
 * so the user can copy it. A text watcher makes the copy link and the submit button depend on that
 * text being non-empty. Submitting goes to SubmitClickListener, and startMainActivity is the exit
 * that the submit flow calls to leave for MainActivity.
 */
package com.valsalio.didi.main.register

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.valsalio.didi.R
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.main.MainActivity
import com.valsalio.didi.utils.MyAppUtil
import com.valsalio.didi.utils.MyToast
import com.valsalio.didi.utils.RSAUtil
import com.valsalio.didi.view.CustomTextView

class CreateKeyActivity : BaseActivity() {

    private lateinit var tvCreateKey: CustomTextView
    private lateinit var btnSubmit: Button
    /**
     * These are internal rather than private so that SubmitResultObserver can read priKey and save
     * it after a successful submit.
     */
    internal var priKey = ""
    internal var pubKey = ""

    override fun getLayoutResId() = R.layout.activity_create_key

    override fun initView() {
        tvCreateKey = findViewById(R.id.tv_create_key)
        btnSubmit = findViewById(R.id.btn_submit)
        initEvent()
    }

    override fun initData() {
        super.initData()

        //RSA
        val keyPair = RSAUtil.initKey()
        pubKey = RSAUtil.getPublicKeyBase64(keyPair)
        priKey = RSAUtil.getPrivateKeyBase64(keyPair)
        // If the watcher from initEvent is already registered, setting this text fires it, which
        // reveals the copy link and enables submit.
        tvCreateKey.text = priKey
    }

    private fun initEvent() {
        /*EDIT TEXT*/
        tvCreateKey.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val strKey = s?.toString()
                findViewById<TextView>(R.id.tv_copy_create_key).visibility =
                    if (strKey?.isNotEmpty() == true) View.VISIBLE else View.GONE
                btnSubmit.isEnabled = strKey?.isNotEmpty() == true
            }
        })

        /*COPY KEY*/
        findViewById<TextView>(R.id.tv_copy_create_key).setOnClickListener {
            // Copies the stored private key, not whatever the text view shows now; a toast appears
            // only when the copy reports success.
            val copySuccess = MyAppUtil.copyContent(priKey)
            if (copySuccess) {
                MyToast.showToast(R.string.copy_success)
            }
        }

        /*SUBMIT*/
        btnSubmit.setOnClickListener(SubmitClickListener(this))
    }

    internal  fun  startMainActivity() {
        val intent = Intent(this@CreateKeyActivity, MainActivity::class.java)
        // The key matches LtPassActivity.INVITE_CODE_NAME. MainActivity gets jumpFragment 2 only
        // when no invite code was forwarded to this screen.
        if (TextUtils.isEmpty(this@CreateKeyActivity.intent.getStringExtra("invite_CODE"))) {
            intent.putExtra("jumpFragment", 2)
        }
        startActivity(intent)
        finish()
    }

}
