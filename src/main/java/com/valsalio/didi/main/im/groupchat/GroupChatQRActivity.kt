/*
 * Shows a group's invite QR screen. It reads the group's name, avatar, description, id and code
 * from the intent, and builds an invite URL from them plus the signed-in user's stored invite
 * code, id and nickname and the app language. That one URL is shown as text and rendered as a
 * 250dp QR bitmap. The copy and share buttons reuse the URL, and save writes the bitmap after a
 * storage permission request.
 */
package com.valsalio.didi.main.im.groupchat

import android.Manifest
import android.content.Intent
import android.net.Uri

import com.valsalio.didi.R
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.utils.AppLanguageUtils
import com.valsalio.didi.utils.DeviceUtil
import com.valsalio.didi.utils.GlideUtils
import com.valsalio.didi.utils.ImageSaveUtil
import com.valsalio.didi.utils.MyAppUtil
import com.valsalio.didi.utils.MyToast
import com.valsalio.didi.utils.SpUtil
import com.valsalio.didi.utils.ToastUtil
import com.luck.picture.lib.permissions.RxPermissions
import com.uuzuche.lib_zxing.activity.CodeUtils

import kotlinx.android.synthetic.main.activity_group_chat_qrcode.*

import java.net.URLEncoder

class GroupChatQRActivity : BaseActivity() {
    override fun initView() {
        initToolbar(false, R.string.group_chat_qr, R.drawable.ic_back)
        // These extras may be null and are passed as they are to the views and the URL.
        val groupName = intent.getStringExtra("groupName")
        val groupIcon = intent.getStringExtra("groupAvatar")
        val groupDesc = intent.getStringExtra("groupProfile")
        val groupId = intent.getStringExtra("groupId")
        val inviteCode = intent.getStringExtra("groupCode")
        GlideUtils.loadsrc(iv_group_qr_icon, groupIcon, R.mipmap.icon_def_group_avatar)
        // Only the nickname is URL-encoded, since it may hold spaces or non-ASCII characters; the
        // other values are inserted raw. URLEncoder.encode without a charset uses the platform
        // default encoding.
        val shareUrl =
            "https://invite.example/#/invite/groups?inviteCode=" + SpUtil.readUserBean()
                .inviteCode + "&userId=" + SpUtil.getUserId() + "&groupId=" + groupId + "&groupCode=" + inviteCode + "&language=" + AppLanguageUtils.getHttpHeardLanguage() + "&category=fgg&nickName=" + URLEncoder.encode(
                SpUtil.readUserBean().nickName
            )
        tv_group_qr_name.text = groupName
        tv_group_qr_id.text = "${mContext.resources.getString(R.string.group_to_pass_1)}${inviteCode}"
        tv_group_qr_content.text = groupDesc
        tv_group_qr_code.text = shareUrl
        // Both sides are 250dp converted to pixels, so on a 2x density screen the bitmap is 500 by
        // 500.
        val b = CodeUtils.createImage(
            shareUrl,
            DeviceUtil.dip2px(this, 250f),
            DeviceUtil.dip2px(this, 250f),
            null
        )
        iv_group_qr_image.setImageBitmap(b)

        tv_group_qr_copy.setOnClickListener {
            // Copies the TextView's text, which was set to shareUrl above.
            MyAppUtil.copyContent(tv_group_qr_code.text.toString())
            ToastUtil.showToast(mContext.resources.getString(R.string.share_qr_tips))
        }
        tv_group_qr_save.setOnClickListener {
            this.checkPermissions()
        }
        tv_group_qr_share.setOnClickListener {
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.type = "text/plain"
            // The format string is filled with the user's nickname first, then the URL.
            val content =
                String.format(
                    getString(R.string.group_invitation_friend_share_content),
                    SpUtil.readUserBean().nickName,
                    shareUrl
                )
            shareIntent.putExtra(Intent.EXTRA_TEXT, content)
            //设置分享列表的标题，并且每次都显示分享列表
            startActivity(Intent.createChooser(shareIntent, mContext.resources.getString(R.string.share_to_friends)));
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_group_chat_qrcode
    }

    private fun checkPermissions() {
        // requestEach emits a result for the permission. If granted, the image view's content is
        // saved under a name built from the nickname plus the charge_currency string; if denied, a
        // refusal toast is shown.
        RxPermissions(this)
            .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe { permission ->
                if (permission.granted) {
                    ImageSaveUtil.toSaveQrImg(this, iv_group_qr_image,
                        SpUtil.readUserBean().nickName + resources.getString(R.string.charge_currency),
                        object : ImageSaveUtil.CallBack {
                            override fun onSuccess(uri: Uri) {
                                ToastUtil.showToast(getString(R.string.save_success))
                            }
                        })
                } else {
                    MyToast.showToast(R.string.refuse)
                }
            }
    }
}
