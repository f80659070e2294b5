/*
 * Shows a screen where the user types a verification code into a PwdEditText, with a ShadowView
 * tinted the blue shadow colour. initView looks up the views and then calls initEvent. Input is
 * watched on every edit to switch the submit button on or off, and clicks are handed to a
 * SubmitClickListener built with this activity.
 */
package com.valsalio.didi.main.login

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import androidx.core.content.ContextCompat
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.view.PwdEditText
import com.valsalio.didi.view.ShadowView
import com.icctoro.xasq.R

class LoginGoogleValActivity : BaseActivity() {

    /**
     * Left public, so code that holds this activity can read the entered code from this field.
     */
    lateinit var etGoogleVerCode: PwdEditText
    private lateinit var btnSubmitValidation: Button

    override fun getLayoutResId(): Int = com.valsalio.didi.R.layout.activity_login_google_val

    override fun initView() {
        etGoogleVerCode = findViewById(R.id.et_google_ver_code)
        btnSubmitValidation = findViewById(com.valsalio.didi.R.id.btn_submit_validation)
        val shadowView2 = findViewById<ShadowView>(com.valsalio.didi.R.id.shadow_view_google_validation)
        shadowView2.setShadowColor(ContextCompat.getColor(this, com.valsalio.didi.R.color.shadow_view_blue))
        // Must run after the findViewById assignments above, because reading an unassigned
        // lateinit field throws UninitializedPropertyAccessException.
        initEvent()
    }

    private fun initEvent() {
        etGoogleVerCode.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                // The submit button is enabled only once a 6-digit code has been entered
                if (s != null && s.length == 6) {
                    btnSubmitValidation.isEnabled = true
                } else {
                    // Any other length disables it again, so a 5th character leaves it off, the
                    // 6th turns it on, and a 7th or clearing the field turns it off.
                    btnSubmitValidation.isEnabled = false
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // The listener gets the activity itself, not the code text, so whatever it sends must read
        // etGoogleVerCode at click time.
        btnSubmitValidation.setOnClickListener(SubmitClickListener(this))

    }
}
