/*
 * Collects a new password for account recovery and sends it together with the phone-or-email value
 * and code that the starting intent carries. The confirm button is enabled only while the field is
 * non-empty, and an icon toggles whether the text is masked. On confirm, the trimmed password must
 * have at least 6 characters. The request holds userName, validCodeType, validCode and the
 * password run through Md5Util.md5Decode. On success the activity sets result code 110 and
 * finishes.
 */
package com.valsalio.didi.main.forgetPwd

import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.utils.Md5Util
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class InputNewPwdActivity : BaseActivity(), View.OnClickListener {

    /**
     * Holds the state the next icon tap moves away from. When true, the tap masks the field and
     * shows ic_hide_content; when false, it unmasks the field and shows ic_show_content.
     */
    private var isPwdVisible = true

    //新密码
    private lateinit var etNewPwd: EditText

    override fun getLayoutResId(): Int {
        return R.layout.activity_input_new_pwd
    }

    override fun initView() {
        val supportActionBar = supportActionBar
        // Hides the action bar's own title and shows the layout's tv_title text in its place.
        supportActionBar?.setDisplayShowTitleEnabled(false)

        findViewById<TextView>(R.id.tv_title)?.text = getString(R.string.input_new_pwd)
        val textView = findViewById<TextView>(R.id.tv_title)
        textView?.visibility = View.VISIBLE

        val toolbar = toolbar
        toolbar?.setNavigationIcon(R.drawable.ic_back)

        etNewPwd = findViewById<EditText>(R.id.et_new_pwd)
        findViewById<ImageView>(R.id.iv_show_or_hide_pwd)?.setOnClickListener(this)

        findViewById<Button>(R.id.btn_sure).setOnClickListener(this)

        etNewPwd.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Recomputed on every edit, so emptying the field disables the button again; the
                // length rule is checked only on tap.
                findViewById<Button>(R.id.btn_sure).isEnabled = s!!.isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_show_or_hide_pwd -> {
                if (isPwdVisible) {
                    //隐藏密码
                    etNewPwd.transformationMethod = PasswordTransformationMethod.getInstance()
                    findViewById<ImageView>(R.id.iv_show_or_hide_pwd).setImageResource(R.drawable.ic_hide_content)
                } else {
                    //显示密码
                    etNewPwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    findViewById<ImageView>(R.id.iv_show_or_hide_pwd).setImageResource(R.drawable.ic_show_content)
                }
                isPwdVisible = !isPwdVisible
            }

            R.id.btn_sure -> {
                val newPwd = etNewPwd.text.toString().trim()

                // A trimmed length under 6 stops here with a toast. For example, " abc12 " trims
                // to 5 characters and is rejected, while 6 or more characters go on to the
                // request.
                if (newPwd.length < 6) {
                    Toast.makeText(this, R.string.tip_pws_bits_6_16, Toast.LENGTH_SHORT).show()
                    return
                }

                val phoneOrEmail = intent.getStringExtra("phoneOrEmail")
                val param = HashMap<String, Any>()
                param["userName"] = phoneOrEmail
                // Chosen by the presence of "@": a value containing it is sent as email, and
                // anything else, such as a string of digits, is sent as mobile.
                param["validCodeType"] = if (phoneOrEmail.contains("@")) "email" else "mobile"
                param["validCode"] = intent.getStringExtra("code")
                param["password"] = Md5Util.md5Decode(newPwd)

                RetrofitClient.get().retrofit.create(ApiService::class.java)
                        .sendReqFindBackPwd(param)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : BaseObserver<Any>() {
                            override fun onSuccess(data: Any?) {
                                // Result code 110 is set only here, after a successful reply, so
                                // the launching screen can tell a completed reset apart from a
                                // back press.
                                setResult(110)
                                finish()
                            }
                        })
            }
            else -> {
            }
        }
    }
}
