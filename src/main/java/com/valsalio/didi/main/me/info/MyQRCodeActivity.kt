/*
 * Shows a personal QR code card. The nickname, avatar, invite code and signature come from intent
 * extras. The QR image encodes an invite link built from the invite code, a user id and the app
 * language; when no userId extra is given, the stored user's id from SpUtil is used. The save
 * button checks storage permission, then passes the QR ImageView to ImageSaveUtil.
 */
package com.valsalio.didi.main.me.info

import android.Manifest
import android.text.TextUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.valsalio.didi.R
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.model.UserBean
import com.valsalio.didi.utils.AppLanguageUtils
import com.valsalio.didi.utils.DeviceUtil
import com.valsalio.didi.utils.GlideUtils
import com.valsalio.didi.utils.ImageSaveUtil
import com.valsalio.didi.utils.MyToast
import com.valsalio.didi.utils.SpUtil
import com.valsalio.didi.view.CircleImageView
import com.luck.picture.lib.permissions.RxPermissions
import com.uuzuche.lib_zxing.activity.CodeUtils

class MyQRCodeActivity : BaseActivity() {
    private lateinit var userBean : UserBean

    override fun getLayoutResId() = R.layout.activity_my_qr_code

    override fun initView() {
        initToolbar(false, R.string.my_qr_code, R.drawable.ic_back)
        val nickName = intent.getStringExtra("nickName")
        val userId = intent.getStringExtra("userId")
        val inviteCode = intent.getStringExtra("inviteCode")
        val avatar = intent.getStringExtra("avatar")
        val personalSign = intent.getStringExtra("personalSign")
        userBean = SpUtil.readUserBean()
        GlideUtils.loadMyHeadImg(avatar, findViewById<CircleImageView>(R.id.cir_head_photo))
        val tvNickName :TextView = findViewById(R.id.tv_nick_name)
        tvNickName.text = nickName
        val tvPerPassCode : TextView = findViewById(R.id.tv_per_pass_code)
        val perPass = getString(R.string.personal_pass)
        // The personal_pass string is a format pattern filled with the invite code.
        val codeString = String.format(perPass,inviteCode)
        tvPerPassCode.text = codeString
        val tvPerSign : TextView = findViewById(R.id.tv_per_sign)
        // TextUtils.isEmpty treats null and empty alike, so a missing signature shows the no_sign
        // text.
        tvPerSign.text = if(TextUtils.isEmpty(personalSign)) resources.getString(R.string.no_sign) else personalSign
        // An empty or missing userId means the link takes SpUtil.getUserId(). Both branches render
        // a 250dp square converted to pixels.
        if(TextUtils.isEmpty(userId)){
            val openUrl = "https://invite.example/#/invite/personal?inviteCode=$inviteCode&userId=${SpUtil.getUserId()}&language=${AppLanguageUtils.getHttpHeardLanguage()}&category=fgg"
            val qrCode = CodeUtils.createImage(openUrl, DeviceUtil.dip2px(this, 250f), DeviceUtil.dip2px(this, 250f), null)
            findViewById<ImageView>(R.id.iv_qr_code).setImageBitmap(qrCode)
        }else{
            val openUrl = "https://invite.example/#/invite/personal?inviteCode=$inviteCode&userId=$userId&language=${AppLanguageUtils.getHttpHeardLanguage()}&category=fgg"
            val qrCode = CodeUtils.createImage(openUrl, DeviceUtil.dip2px(this, 250f), DeviceUtil.dip2px(this, 250f), null)
            findViewById<ImageView>(R.id.iv_qr_code).setImageBitmap(qrCode)
        }
        findViewById<Button>(R.id.btn_save_photo).setOnClickListener {
            checkPermissions()
        }
    }
    /**
     * 存储权限申请
     */
    private fun checkPermissions() {
        // Permission is requested on each tap; a refusal only shows a toast.
        RxPermissions(this)
            .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe { permission ->
                if (permission.granted) {
                    // The text argument is the stored user's nickname joined with the
                    // charge_currency string, not the nickname extra shown on screen.
                    ImageSaveUtil.toSaveQrImg(this, findViewById<ImageView>(R.id.iv_qr_code),SpUtil.readUserBean().nickName+this.resources.getString(R.string.charge_currency),object : ImageSaveUtil.CallBack {
                        override fun onSuccess() {}
                    })
                } else {
                    MyToast.showToast(R.string.refuse)
                }
            }
    }


}
