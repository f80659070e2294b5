/*
 * Shows another user's contact profile, fetched by id from the server, and lets the viewer act on
 * it according to the friendship flag that comes back. initView reads the launch extras, wires the
 * click handlers and starts getFriendsInfo. Its success callback fills the views and caches the
 * name, avatar, invite code and isFriend state that every later click reads. The two bottom
 * buttons switch meaning on isFriend: message and delete for a friend, or accept and reject of a
 * pending request, the latter two going through applyAddFriend. A delete or a request decision
 * posts codes on RxBus and then closes the screen.
 */
package com.valsalio.didi.main.im

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.afollestad.materialdialogs.MaterialDialog
import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.main.im.groupchat.GroupChatReportActivity
import com.valsalio.didi.main.im.media.MMPreviewActivity
import com.valsalio.didi.main.im.media.MediaEntry
import com.valsalio.didi.main.im.message.MessageSettingViewModel
import com.valsalio.didi.main.me.InvitationFriendActivity
import com.valsalio.didi.main.opinion.BlogUserDetailActivity
import com.valsalio.didi.model.Conversation
import com.valsalio.didi.model.FriendInfoBean
import com.valsalio.didi.utils.AppLanguageUtils
import com.valsalio.didi.utils.GlideUtils
import com.valsalio.didi.utils.QMUIDialogUtil
import com.valsalio.didi.utils.SpUtil
import com.valsalio.didi.view.CircleImageView
import com.luck.picture.lib.rxbus2.RxBus
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * One class is both the activity and the click listener; onClick dispatches on view id for the
 * five views registered in initView.
 */
class NewFriendsInfoActivity : BaseActivity(), View.OnClickListener {

    /**
     * Id of the profile being shown; it drives the fetch, the report, the QR page, the blog page
     * and the conversation.
     */
    var friendId = ""

    /**
     * Taken from the launch extras; used in the share link and handed to applyAddFriend alongside
     * friendId.
     */
    var userId = ""

    /**
     * Taken from the launch extras and only forwarded as the first argument of applyAddFriend.
     */
    var id = ""

    /**
     * Stays false until getFriendsInfo succeeds, so a tap on the first button before then takes
     * the accept branch.
     */
    var isFriend = false

    /**
     * This field and the next three are cached from the server response so clicks reuse them
     * without a second request; until the fetch succeeds they hold nothing.
     */
    private var friendIcon = ""

    private var friendName = ""

    private var inviteCode = ""

    private var personalSign = ""

    /**
     * Loading indicator shared by the requests: shown before a call starts and dismissed from its
     * success callback.
     */
    private lateinit var dialog: QMUITipDialog

    private lateinit var messageSettingViewModel: MessageSettingViewModel

    override fun initView() {

        // All three extras are required: the !! throws at startup if the launcher left one out.
        friendId = intent.getStringExtra("friendId")!!

        userId = intent.getStringExtra("userId")!!

        id = intent.getStringExtra("id")!!

        initToolbar(false, R.string.contact_person_info, R.drawable.ic_back)

        // When the shown profile belongs to the signed-in user, the share/report menu icon is
        // hidden.
        if (friendId == SpUtil.getUserId()) {
            findViewById<ImageView>(R.id.iv_title_right).visibility = View.GONE
        }else{
            findViewById<ImageView>(R.id.iv_title_right).visibility = View.VISIBLE
        }

        findViewById<ImageView>(R.id.iv_title_right).setOnClickListener { showTips() }

        dialog = QMUIDialogUtil.getTipLoading(this, mContext.resources.getString(R.string.loading_tips))

        messageSettingViewModel = ViewModelProvider(this).get(MessageSettingViewModel::class.java)

        findViewById<CircleImageView>(R.id.iv_friend_avater).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_friend_sendmsg).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_friend_delete).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_friend_qr).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_blog_list).setOnClickListener(this)

        // The fetch runs only for a non-empty id; otherwise the views keep their layout defaults
        // and the dialog is never shown.
        if (!TextUtils.isEmpty(friendId)) {
            dialog.show()
            getFriendsInfo(friendId)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_new_friend_info
    }

    private fun getFriendsInfo(friendId: String) {
        // The request runs on the IO scheduler and its callback on the main thread, so the view
        // updates below need no thread switch.
        val service: ApiService = RetrofitClient.get().retrofit.create(ApiService::class.java)

        service.getFriendInfo(friendId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<FriendInfoBean>() {
                override fun onSuccess(data: FriendInfoBean?) {
                    if (data != null) {

                        GlideUtils.load(
                            findViewById<CircleImageView>(R.id.iv_friend_avater),
                            data.userHeadImg
                        )

                        findViewById<TextView>(R.id.tv_friend_name).text = data.userNickName
                        findViewById<TextView>(R.id.tv_friend_id).text =
                            resources.getString(R.string.contact_pass) + data.inviteCode

                        if (TextUtils.isEmpty(data.personalSign)){
                            findViewById<TextView>(R.id.tv_friend_sign).text =
                                resources.getString(R.string.contact_def_sign)
                        }else{
                            findViewById<TextView>(R.id.tv_friend_sign).text =
                                resources.getString(R.string.contact_sign) + data.personalSign
                        }


                        // A missing computing power value is shown as "0".
                        findViewById<TextView>(R.id.tv_level).text =
                            if (TextUtils.isEmpty(data.computingPower)) {
                                "0"
                            } else {
                                data.computingPower
                            }

                        // An empty count shows a bare "0" with no unit, while a value such as "3"
                        // becomes "3" followed by the contact_page string.
                        findViewById<TextView>(R.id.tv_page_num).text =
                            if (TextUtils.isEmpty(data.invitationCount)) {
                                "0"
                            } else {
                                data.invitationCount + resources.getString(R.string.contact_page)
                            }

                        // With no level the label keeps the text the layout gave it; otherwise "5"
                        // is shown as "LV5".
                        if (!TextUtils.isEmpty(data.level)) {
                            findViewById<TextView>(R.id.tv_friend_level).text =
                                "LV" + data.level
                        }

                        friendIcon = data.userHeadImg ?: ""
                        friendName = data.userNickName
                        inviteCode = data.inviteCode
                        // A null signature falls back to the no_sign string.
                        personalSign = data.personalSign ?: resources.getString(R.string.no_sign)
                        isFriend = data.isFriend
                        // Both buttons are visible in either case; only their labels change, and
                        // onClick reads isFriend to pick the matching action.
                        if (data.isFriend){
                            findViewById<TextView>(R.id.tv_friend_sendmsg).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_friend_delete).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_friend_sendmsg).text = mContext.resources.getString(R.string.contact_send_message)
                            findViewById<TextView>(R.id.tv_friend_delete).text = mContext.resources.getString(R.string.contact_delete_friend)
                        }else{
                            findViewById<TextView>(R.id.tv_friend_sendmsg).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_friend_delete).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_friend_sendmsg).text = mContext.resources.getString(R.string.add_friends_pass)
                            findViewById<TextView>(R.id.tv_friend_delete).text = mContext.resources.getString(R.string.add_friends_no)
                        }
                    }

                    // Dismissed even when data is null, so the loading dialog does not stay up
                    // after a successful but empty response.
                    QMUIDialogUtil.tipDialogDismiss(dialog)
                }
            })
    }

    private fun deleteFriend(friendId: String) {
        val service: ApiService = RetrofitClient.get().retrofit.create(ApiService::class.java)

        // The signed-in user's id, not the activity's userId extra, is sent with the deleted
        // friend's id.
        val userId = SpUtil.getUserId()

        service.deleteFriend(friendId, userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<Any>() {
                override fun onSuccess(data: Any?) {
                    QMUIDialogUtil.tipDialogDismiss(dialog)

                    // Code 101 is also posted after accept and reject; subscribers elsewhere react
                    // to it.
                    RxBus.getDefault().send(101)
                    // Local message history with this user is cleared only after the server
                    // confirms the delete, then the screen closes.
                    messageSettingViewModel.clearMessages(this@NewFriendsInfoActivity.friendId)
                    finish()
                }
            })
    }

    /**
     * The parameter names do not match the fields passed in: onClick calls this with (id,
     * friendId, userId, status), so the userId parameter here holds the shown profile's id. Status
     * 1 accepts and 0 rejects.
     */
    private fun applyAddFriend(id: String, userId: String, friendId: String, status: Int) {
        val service: ApiService = RetrofitClient.get().retrofit.create(ApiService::class.java)

        service.applyAddFriend(id, userId, friendId, status)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<Any>() {
                override fun onSuccess(data: Any?) {
                    // When the server returns no data, only the dialog is dismissed and the screen
                    // stays open.
                    if (data != null) {

                        if (status == 1) {
                            // userId here is the parameter, that is, the shown profile's friendId;
                            // toLong throws NumberFormatException if it is not numeric. Example:
                            // accepting a request from profile "42" opens a single chat with id 42
                            // under the cached friendName and friendIcon.
                            val intent = ConversationActivity.buildConversationIntent(
                                mContext,
                                Conversation.ConversationType.Single,
                                friendName,
                                userId.toLong(),
                                friendIcon
                            )
                            // Tags the chat as opened straight from accepting a request.
                            intent.putExtra("from", "newFriend")
                            startActivity(intent)
                        }
                        // Accept and reject both post 101 and 105 and close this screen; only
                        // accept opens the chat first.
                        RxBus.getDefault().send(101)
                        RxBus.getDefault().send(105)
                        finish()
                    }

                    QMUIDialogUtil.tipDialogDismiss(dialog)
                }
            })
    }

    private fun showTips() {
        val selectBuilder =
            QMUIBottomSheet.BottomListSheetBuilder(mContext)
        // Drag and the check mark are turned off so the sheet acts as a plain action menu; tapping
        // an item closes it before chooseType runs.
        selectBuilder.setGravityCenter(true).setTitle("").setAllowDrag(false)
            .setNeedRightMark(false)
            .setOnSheetItemClickListener { dialog, itemView, position, tag ->
                dialog.dismiss()
                chooseType(position)
            }

        // Item order fixes the positions chooseType switches on: 0 is share, 1 is report.
        selectBuilder.addItem(mContext.resources.getString(R.string.share))
        selectBuilder.addItem(mContext.resources.getString(R.string.contact_report))
        selectBuilder.build().show()
    }

    private fun chooseType(position: Int) {
        when (position) {
            0 -> {
                // The link carries the cached invite code and the userId extra plus the current
                // language header value; before the fetch succeeds the invite code part is blank.
                val shareUrl =
                    "https://phone.app.example/#/invite/personal?inviteCode=" + inviteCode + "&userId=" + userId +
                            "&language=" + AppLanguageUtils.getHttpHeardLanguage() + "&category=fgg"


                // A plain-text ACTION_SEND wrapped in a chooser lets the user pick any app that
                // accepts text.
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.type = "text/plain"
                shareIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    shareUrl
                )
                val intent =
                    Intent.createChooser(shareIntent, mContext.resources.getString(R.string.share_to_friends))
                startActivity(intent)
            }
            1 -> {
                val intent = Intent(mContext, GroupChatReportActivity::class.java)
                // The report screen gets type "1" and the shown profile's id; any position other
                // than 0 or 1 does nothing.
                intent.putExtra("type", "1")
                intent.putExtra("othersId", friendId)
                startActivity(intent)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_friend_avater -> {
                // The preview opens a one-item list at index 0 whose thumbnail is the cached
                // avatar URL.
                val list = arrayListOf<MediaEntry>()

                list.add(MediaEntry().apply {
                    this.thumbnailUrl = friendIcon
                })
                MMPreviewActivity.startActivity(mContext, list, 0)
            }

            R.id.iv_friend_qr -> {
                // The invitation page gets the cached name, invite code and avatar, with the shown
                // profile's id as userId.
                val intent = Intent(mContext, InvitationFriendActivity::class.java)
                intent.putExtra("nickName", friendName)
                intent.putExtra("userId", friendId)
                intent.putExtra("inviteCode", inviteCode)
                intent.putExtra("avatar", friendIcon)
                startActivity(intent)
            }

            R.id.tv_friend_sendmsg -> {
                if (isFriend) {
                    // friendId must be numeric here, because toLong throws otherwise.
                    startActivity(
                        ConversationActivity.buildConversationIntent(
                            this,
                            Conversation.ConversationType.Single,
                            friendName,
                            friendId.toLong(),
                            friendIcon
                        )
                    )
                } else {
                    //通过
                    dialog.show()
                    // Accept goes through applyAddFriend with status 1; the loading dialog is
                    // dismissed in its callback.
                    applyAddFriend(id, friendId, userId, 1)
                }
            }

            R.id.tv_friend_delete -> {
                // For a friend, deletion waits for confirmation in a dialog that names the friend;
                // the lambda's dialog parameter shadows the loading dialog field.
                if (isFriend) {
                    //删除好友
                    MaterialDialog.Builder(mContext).content(String.format(mContext.resources.getString(R.string.contact_delete_tips), friendName)).negativeText(mContext.resources.getString(R.string.cancel))

                        .positiveText(mContext.resources.getString(R.string.make_contact_delete))
                        .onPositive { dialog, which ->
                            deleteFriend(friendId)
                        }
                        .build().show()
                } else {
                    //拒绝
                    dialog.show()
                    // Reject takes the same request path as accept with status 0, so no chat is
                    // opened.
                    applyAddFriend(id, friendId, userId, 0)
                }
            }

            R.id.ll_blog_list -> {
                // Opens the shown user's blog list, passing the cached avatar and name along with
                // the id.
                val intent = Intent(mContext, BlogUserDetailActivity::class.java)
                intent.putExtra("extra_user_id", friendId)
                intent.putExtra("extra_user_img", friendIcon)
                intent.putExtra("extra_user_name", friendName)
                startActivity(intent)
            }
        }
    }
}
