/*
 * Shows an authenticator account name and secret key from the intent extras "accountName" and
 * "secretKey". Each has a copy button that puts the trimmed text on the clipboard through
 * MyAppUtil. A success toast appears only when copyContent returns true.
 */
package com.valsalio.didi.main.me.safeSet

import com.valsalio.didi.R
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.utils.MyAppUtil
import com.valsalio.didi.utils.MyToast
import kotlinx.android.synthetic.main.activity_google_auth_info.*

class GoogleAuthInfoActivity : BaseActivity() {
    override fun getLayoutResId(): Int {
        return R.layout.activity_google_auth_info
    }

    override fun initView() {
        initToolbar(false, R.string.google_certified, R.drawable.ic_back)
        tv_acc_name_copy.setOnClickListener {
            val content = tv_acc_name.text.toString()
            val flag = MyAppUtil.copyContent(content.trim())
            if (flag){
                MyToast.showToast(R.string.copy_success)
            }
        }
        tv_key_copy.setOnClickListener {
            val content = tv_key.text.toString()
            val flag = MyAppUtil.copyContent(content.trim())
            if (flag){
                MyToast.showToast(R.string.copy_success)
            }
        }
    }

    override fun initData() {
        super.initData()
        // A missing extra comes back as null, and setting a TextView's text to null leaves it
        // blank.
        val accountName = intent.getStringExtra("accountName")
        val secretKey = intent.getStringExtra("secretKey")
        tv_acc_name.text = accountName
        tv_key.text = secretKey
    }
}
