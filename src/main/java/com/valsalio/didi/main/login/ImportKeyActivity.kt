/*
 * Lets a signed-in user type in an existing key instead of creating one, then moves on to the main
 * screen. initView binds both lateinit views before initEvent attaches listeners to them. The
 * confirm click saves the key and user id through SpUtil. The recreate link only opens a
 * confirmation dialog, and RecreateKeyBtnListener handles its buttons.
 */
package com.valsalio.didi.main.login

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.valsalio.didi.R
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.main.MainActivity
import com.valsalio.didi.utils.DialogUtil
import com.valsalio.didi.utils.SpUtil
import com.jaeger.library.StatusBarUtil

class ImportKeyActivity : BaseActivity() {
    private lateinit var etKey: EditText
    private lateinit var btnSureImport: Button

    override fun initView() {
        StatusBarUtil.setTranslucentForImageView(this, null)
        etKey = findViewById(R.id.et_key)
        btnSureImport = findViewById(R.id.btn_sure_import)
        initEvent()
    }

    private fun initEvent() {
        etKey.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Any non-empty text enables the button, including whitespace only; the click
                // handler below rejects blank input.
                btnSureImport.isEnabled = !(s == null || s.isEmpty())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        findViewById<TextView>(R.id.tv_recreate_key).setOnClickListener {
            DialogUtil.showDialog(this@ImportKeyActivity,
                    getString(R.string.system_hint),
                    getString(R.string.system_hint_create_key_msg),
                    true,
                    getString(R.string.cancel),
                    getString(R.string.sure),
                    false,
                    RecreateKeyBtnListener(this@ImportKeyActivity))
        }
        btnSureImport.setOnClickListener {
            var createKey = etKey.text.toString()
            if (createKey.isBlank()) return@setOnClickListener
            SpUtil.setCreateKey(createKey.trim())
            // LoginActivity's ImportKeyActivity branch never saves the user id, so it is copied
            // here from the stored user bean before MainActivity opens.
            SpUtil.setUserId(SpUtil.readUserBean().userId)

            startActivity(MainActivity::class.java)
            // Finishing removes this screen, so pressing back in MainActivity does not return to
            // key entry.
            finish()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_import_key
    }
}
