/*
 * Shows an invitation card for one person or one group, with an avatar, a nickname, a code and a
 * QR code of an invitation link, and lets the user share it. initView reads the identity from
 * intent extras, or from stored user data when it is the user's own card. It then builds the link,
 * fills the views and creates the share grid dialog. The share button asks for storage write
 * permission before opening that grid. Each choice reports the share and then either forwards card
 * data or captures the card view as an image (captured once and reused) for posting or for the
 * system chooser.
 */
package com.valsalio.didi.main.me

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView

import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.main.MyWebViewActivity
import com.valsalio.didi.main.contact.RelayContactFriendsActivity
import com.valsalio.didi.main.opinion.PostBlogActivity
import com.valsalio.didi.utils.AppLanguageUtils
import com.valsalio.didi.utils.DeviceUtil
import com.valsalio.didi.utils.GlideUtils
import com.valsalio.didi.utils.ImageSaveUtil
import com.valsalio.didi.utils.MyToast
import com.valsalio.didi.utils.SpUtil
import com.valsalio.didi.view.CircleImageView
import com.valsalio.didi.view.MyGridShareDialog
import com.valsalio.didi.view.ShareImgAlertDialog
import com.valsalio.didi.view.TitleBarView
import com.jaeger.library.StatusBarUtil
import com.luck.picture.lib.permissions.Permission
import com.luck.picture.lib.permissions.RxPermissions
import com.uuzuche.lib_zxing.activity.CodeUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.net.URLEncoder

class InvitationFriendActivity : BaseActivity() {
    private lateinit var nsShareImg: NestedScrollView
    private lateinit var tbvInvitationFriend: TitleBarView
    private lateinit var civPhoto: CircleImageView
    private lateinit var tvNickname: TextView
    private lateinit var ivInvitationQr: ImageView
    private lateinit var myGridShareDialog: MyGridShareDialog
    /**
     * Set only when the system chooser is opened from the image share grid, so onActivityResult
     * knows which dialog to close.
     */
    private var shareDialog: ShareImgAlertDialog? = null
    /**
     * Holds the Uri of the first successful capture; saveImg hands this back on later calls
     * instead of capturing again.
     */
    private var saveImgUri: Uri? = null
    /**
     * Assigned once in initView and encoded into the QR image; reading it before initView runs
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var url: String
    /**
     * In personal mode this is the shown user's id, but in group mode initView overwrites it with
     * the group id, which affects jumpShareCard and shareSuccess.
     */
    private var userId: String? = ""
    var nickName: String? = ""
    var inviteCode: String? = ""
    var headImg: String? = ""
    override fun getLayoutResId(): Int {
        return R.layout.activity_invitation_friend
    }
    /**
     * Icons for the share grid; their order (contacts, opinion, more) must match popNameItem and
     * the positions 0–2 handled in the click callback, and their count sets the cell width.
     */
    private val popImgItem = arrayOf(R.drawable.ic_invite_share_contacts, R.drawable.ic_invite_share_opinion, R.drawable.ic_invite_share_more)

    override fun initView() {
        StatusBarUtil.setTranslucentForImageView(this, null)
        val popNameItem = arrayOf(R.string.didi_friend, R.string.didi_opinion, R.string.more_app)
        // A missing extra means personal mode, and any value other than TYPE_PERSONAL_VALUE takes
        // the group branch below, not only TYPE_GROUP_VALUE.
        val inviteTypeName = intent.getIntExtra(INVITE_TYPE_NAME, TYPE_PERSONAL_VALUE)
        userId = intent.getStringExtra("userId")
        nickName = intent.getStringExtra("nickName")
        inviteCode = intent.getStringExtra("inviteCode")
        headImg = intent.getStringExtra("avatar")
        // When this falls back to the stored user, nickname, code and avatar are all replaced from
        // the stored user data, even if the intent supplied them.
        if (TextUtils.isEmpty(userId) && inviteTypeName == TYPE_PERSONAL_VALUE) { //userId为空就是当前的自己
            userId = SpUtil.getUserId()
            val userBean = SpUtil.readUserBean()
            nickName = userBean.nickName
            inviteCode = userBean.inviteCode
            headImg = userBean.headImg
        }
        val title: String?
        if (inviteTypeName == TYPE_PERSONAL_VALUE) {
            title = getString(R.string.invite_friends)
            url = "https://invite.example/#/invite/personal?inviteCode=" + inviteCode + "&userId=" + userId
        } else {
            findViewById<TextView>(R.id.tv_add_friend_or_group_chat).text = resources.getString(R.string.input_invitation_add_group_chat)
            val groupId = intent.getStringExtra("groupId") //群组id
            val groupCode = intent.getStringExtra("groupCode") //群组码
            val groupNumPeople = intent.getStringExtra("groupNumPeople")
            findViewById<TextView>(R.id.tv_group_number).text = "(" + resources.getString(R.string.group_num_people) + groupNumPeople + ")"
            userId = groupId
            inviteCode = groupCode
            title = getString(R.string.group_chat_qr)
            val userBean = SpUtil.readUserBean()
            // The group link carries the signed-in user's own invite code and id plus the group id
            // and code, while the screen shows the group code as inviteCode.
            url = "https://invite.example/#/invite/groups?inviteCode=" + userBean.inviteCode + "&userId=" + SpUtil.getUserId() +
                    "&groupId=" + groupId + "&groupCode=" + groupCode

        }
        // Appended to both kinds of link; the nickname is form-encoded so spaces or '&' in it
        // cannot split the query string.
        url += "&language=" + AppLanguageUtils.getHttpHeardLanguage() +
                "&category=fgg&nickName=" + URLEncoder.encode(nickName)

        tbvInvitationFriend = findViewById(R.id.tbv_invitation_friend)
        tbvInvitationFriend.setTitle(this, true, title, null)
        tbvInvitationFriend.setImgBtnBack(R.drawable.ic_white_btn_back)
        tbvInvitationFriend.setTvTitleColor(ContextCompat.getColor(this@InvitationFriendActivity, R.color.white))
        // Only personal mode gets an image on the right icon, though initEvent attaches its click
        // listener in both modes.
        if (inviteTypeName == TYPE_PERSONAL_VALUE) {
            tbvInvitationFriend.ivRight.setImageDrawable(getDrawable(R.drawable.ic_invitation_friend_more))
        }
        nsShareImg = findViewById(R.id.ns_share_img)
        civPhoto = findViewById(R.id.civ_photo)
        tvNickname = findViewById(R.id.tv_nickname)
        ivInvitationQr = findViewById(R.id.iv_invitation_qr)
        GlideUtils.loadMyHeadImg(headImg, civPhoto)
        tvNickname.text = nickName
        val invitationCode = findViewById<TextView>(R.id.tv_invitation_code)
        invitationCode.text = inviteCode
        // The QR is drawn as a 115dp square converted to pixels, with no logo bitmap passed in.
        val qrMap: Bitmap = CodeUtils.createImage(url, DeviceUtil.dip2px(this, 115f), DeviceUtil.dip2px(this, 115f), null)
        ivInvitationQr.setImageBitmap(qrMap)
        // Each grid cell is the screen width divided by the three items. The callback calls
        // shareSuccess before acting on any position.
        myGridShareDialog = MyGridShareDialog(this, DeviceUtil.getScreenWidth() / popImgItem.size,
                0, popImgItem, popNameItem, MyGridShareDialog.OnItemClick { position ->
            shareSuccess()
            when (position) {
                0 -> {
                    // Position 0 forwards the card's data to the contact picker rather than an
                    // image.
                    jumpShareCard(inviteTypeName, nickName, inviteCode, headImg)
                }
                1 -> {
                    // Positions 1 and 2 need an image file, so they go through saveImg, which
                    // captures the card on the first use only.
                    saveImg(object : SaveImgListener {
                        override fun onSaveImgSuccessListener(uri: Uri) {
                            jumpPostBlog(uri)
                        }
                    })
                }
                2 -> {
                    saveImg(object : SaveImgListener {
                        override fun onSaveImgSuccessListener(uri: Uri) {
                            shareOtherImgAppUrl(uri)
                        }
                    })
                }
            }

        })
        initEvent()
    }

    /**
     * share_card_id receives the userId field, so it is the group id in group mode, and
     * share_card_url carries the avatar address, not the invitation link.
     */
    fun jumpShareCard(inviteTypeName: Int, nickName: String?, inviteCode: String?, headImg: String?) {
        val bundle = Bundle()
        bundle.putBoolean("share_card", true) //是否为分享卡类型
        bundle.putBoolean("share_group_card", inviteTypeName == TYPE_GROUP_VALUE) //是否 为 群卡分享
        bundle.putString("share_card_id", userId) //分享群 or 分享 人的id
        bundle.putString("share_card_nick_name", nickName)
        bundle.putString("share_card_invite_code", inviteCode)
        bundle.putString("share_card_url", headImg)
        startActivity(RelayContactFriendsActivity::class.java, bundle)
    }

    /**
     * Sends an image Uri to the contact picker flagged as an image share, in contrast to the card
     * share of jumpShareCard.
     */
    private fun jumpShareImg(fileUri: Uri) {
        val bundle = Bundle()
        bundle.putBoolean("share_img", true)
        bundle.putParcelable("post_file", fileUri)
        startActivity(RelayContactFriendsActivity::class.java, bundle)
    }

    fun jumpPostBlog(fileUri: Uri) {
        val bundle = Bundle()
        bundle.putParcelable("post_file", fileUri)
        startActivity(PostBlogActivity::class.java, bundle)
    }

    interface SaveImgListener {
        fun onSaveImgSuccessListener(uri: Uri)
    }

    /**
     * A cached Uri returns at once. Otherwise the title bar and share button are hidden so they
     * are left out of the captured scroll view, and they are shown again in onSuccess.
     */
    fun saveImg(listener: SaveImgListener) {
        if (saveImgUri != null) {
            listener.onSaveImgSuccessListener(saveImgUri!!)
            return
        }
        tbvInvitationFriend.visibility = View.INVISIBLE
        findViewById<Button>(R.id.btn_share_invite_code).visibility = View.INVISIBLE
        // The file name is the nickname plus a fixed suffix; a null nickname becomes the text
        // "null" through string concatenation.
        ImageSaveUtil.toSaveQrImg(this, nsShareImg, nickName + "shareInvitation", object : ImageSaveUtil.CallBack {
            override fun onSuccess(uri: Uri) {
                tbvInvitationFriend.visibility = View.VISIBLE
                findViewById<Button>(R.id.btn_share_invite_code).visibility = View.VISIBLE
                saveImgUri = uri
                listener.onSaveImgSuccessListener(uri)
            }
        })
    }

    private fun showImgShareApp(fileUri: Uri, shareImgAlertDialog: ShareImgAlertDialog) {
        val popNameItem = arrayOf(R.drawable.ic_invite_share_contacts, R.drawable.ic_invite_share_opinion, R.drawable.ic_invite_share_more)
        val shareTitles = arrayOf(R.string.didi_friend, R.string.didi_opinion, R.string.more_app)
        val myGridShareDialog = MyGridShareDialog(this, DeviceUtil.getScreenWidth() / popNameItem.size,
                0, popNameItem, shareTitles, MyGridShareDialog.OnItemClick { position ->
            when (position) {
                0 -> {
                    shareImgAlertDialog.dismiss()
                    jumpShareImg(fileUri)
                }
                1 -> {
                    shareImgAlertDialog.dismiss()
                    jumpPostBlog(fileUri)
                }
                2 -> {
                    val intent = Intent()
                    intent.action = Intent.ACTION_SEND
                    intent.type = "image/*"
                    intent.putExtra(Intent.EXTRA_STREAM, fileUri)
                    val chooser = Intent.createChooser(intent, getString(R.string.share))
                    shareDialog = shareImgAlertDialog
                    startActivityForResult(chooser, REQUEST_SHARE_SUCCESS_CODE)
                }
            }
        })
        myGridShareDialog.show()
    }

    private fun shareOtherAppUrl() {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.type = "text/plain"
        val message = String.format(getString(R.string.personal_invitation_friend_share_content), tvNickname.text.toString(), url)
        intent.putExtra(Intent.EXTRA_TEXT, message)
        val chooser = Intent.createChooser(intent, getString(R.string.share))
        startActivity(chooser)
    }

    /**
     * Lets any app that accepts images receive the captured card through the system chooser.
     */
    fun shareOtherImgAppUrl(fileUri: Uri) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.type = "image/*"
        intent.putExtra(Intent.EXTRA_STREAM, fileUri)
        val chooser = Intent.createChooser(intent, getString(R.string.share))
        startActivityForResult(chooser, 666)
    }

    private fun checkPermissions() {
        // With a single permission requested, requestEach emits one result; only a granted result
        // opens the share grid, and a refusal shows a toast instead.
        RxPermissions(this).requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(object : Consumer<Permission> {
                    override fun accept(t: Permission?) {
                        when {
                            t!!.granted -> {
                                myGridShareDialog.show()
                            }
                            else -> {
                                MyToast.showToast(R.string.refuse)
                            }
                        }
                    }
                })
    }

    private fun initEvent() {
        // Opens the invitation record page in the in-app web view.
        tbvInvitationFriend.ivRight.setOnClickListener { v ->
            val bundle = Bundle()
            bundle.putString("url", "https://invite.example/#/invite/record")
            startActivity(MyWebViewActivity::class.java, bundle)
        }
        findViewById<Button>(R.id.btn_share_invite_code).setOnClickListener {
            checkPermissions()
        }
    }

    /**
     * resultCode is not checked, so returning from the chooser with or without sharing still
     * closes the stored dialog if it is showing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_SHARE_SUCCESS_CODE) {
            if (shareDialog != null) {
                if (shareDialog!!.isShowing) {
                    shareDialog!!.dismiss()
                }
            }
        }
    }


    fun shareSuccess() {
        // The report is sent only when the card's id equals the signed-in id; in group mode userId
        // holds a group id, so a group share is reported only if that id happens to match.
        if (userId.equals(SpUtil.getUserId())) { //如果为分享自己的码才上传分享成功
            val service = RetrofitClient.get().retrofit.create(ApiService::class.java)
            service.postShareSuccess("2001")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : BaseObserver<Any?>() {
                        override fun onSuccess(data: Any?) {

                        }

                    })
        }
    }

    /**
     * The intent key and the two mode values read in initView, plus the request code that
     * onActivityResult checks.
     */
    companion object {
        const val INVITE_TYPE_NAME = "inviteTypeName"
        const val TYPE_PERSONAL_VALUE = 1
        const val TYPE_GROUP_VALUE = 2
        const val REQUEST_SHARE_SUCCESS_CODE = 100
    }
}
