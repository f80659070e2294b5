/*
 * Shows one user's profile, loaded from the server by the id passed in the launching Intent, and
 * offers actions that depend on whether that user is already a friend. initView reads the extras,
 * shows a loading dialog and calls getFriendsInfo, whose success callback fills the views and
 * stores name, avatar, invite code and friend status in fields. The click handlers read those
 * fields, so a click before the response arrives uses empty strings and a false isFriend. Deleting
 * a friend calls the server, broadcasts a refresh on RxBus, removes local contact rows and the
 * conversation, and then returns to MainActivity.
 */
package com.valsalio.didi.main.im

import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.db.ContactFriendsDB
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.main.MainActivity
import com.valsalio.didi.main.contact.AddContactFriendsActivity
import com.valsalio.didi.main.im.groupchat.GroupChatPersonSettingActivity
import com.valsalio.didi.main.im.groupchat.GroupChatReportActivity
import com.valsalio.didi.main.im.media.MMPreviewActivity
import com.valsalio.didi.main.im.media.MediaEntry
import com.valsalio.didi.main.im.message.ChatManager
import com.valsalio.didi.main.im.message.MessageSettingViewModel
import com.valsalio.didi.main.me.InvitationFriendActivity
import com.valsalio.didi.main.opinion.BlogUserDetailActivity
import com.valsalio.didi.model.Conversation
import com.valsalio.didi.model.FriendInfoBean
import com.valsalio.didi.model.GroupDataBean
import com.valsalio.didi.utils.GlideUtils
import com.valsalio.didi.utils.QMUIDialogUtil
import com.valsalio.didi.utils.SpUtil
import com.luck.picture.lib.rxbus2.RxBus
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_friend_info.*
import org.litepal.LitePal

//用户信息页面
class FriendsInfoActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set from the "friendType" extra; the value 6 hides both the title-bar button and the delete
     * button.
     */
    var friendType = 0 //好友类型
    var friendauthStatus = 0
    /**
     * Set only by the server response, so until getFriendsInfo succeeds the send button routes to
     * the add-friend screen and the delete button does nothing.
     */
    var isFriend: Boolean = false
    /**
     * Id of the profile being shown; it is also the delete target and becomes the conversation id
     * through toLong().
     */
    var friendId: String = ""
    var id: String = ""
    var userId: String = ""
    var groupId: String = ""
    /**
     * These four fields are copies of the response kept for later intents; they stay empty until
     * the response arrives.
     */
    private var friendIcon: String = ""
    private var friendName: String = ""
    private var inviteCode: String = ""
    private var personalSign: String = ""
    private lateinit var messageSettingViewModel: MessageSettingViewModel //会话消息设置,用于会话删除
    /**
     * Created in initView before the request starts and dismissed in the success callback.
     */
    private lateinit var dialog: QMUITipDialog
    override fun getLayoutResId(): Int {
        return R.layout.activity_friend_info
    }

    override fun initView() {
        initToolbar(false, R.string.contact_person_info, R.drawable.ic_back)
        // Defaults to 3 when the "type" extra is missing; 3 makes the title-bar button open the
        // share/report sheet instead of group member settings. The listener below captures this
        // local value.
        val authStatus = intent.getIntExtra("type", 3)
        intent.getIntExtra("from", 0)
        // Missing extras become empty strings, so the later isEmpty checks and comparisons never
        // see null.
        friendId = intent.getStringExtra("friendId") ?: ""
        userId = intent.getStringExtra("userId") ?: ""
        id = intent.getStringExtra("id") ?: ""
        groupId = intent.getStringExtra("groupId") ?: ""
        friendType = intent.getIntExtra("friendType", 0)
        dialog = QMUIDialogUtil.getTipLoading(this, mContext.resources.getString(R.string.loading_tips))

        //会话设置view model
        messageSettingViewModel = ViewModelProvider(this).get(MessageSettingViewModel::class.java)
        // Hidden when the profile is the logged-in user's own (friendId equals the stored user id)
        // or when friendType is 6.
        if (SpUtil.getUserId() != friendId && friendType != 6) {
            iv_title_right.visibility = View.VISIBLE
        } else {
            iv_title_right.visibility = View.GONE
        }
        // Without a friendId no request is made and the loading dialog is never shown, so the
        // views keep their layout defaults.
        if (!TextUtils.isEmpty(friendId)) {
            dialog.show()
            getFriendsInfo(friendId)
        }
        iv_friend_avater.setOnClickListener(this)
        tv_friend_sendmsg.setOnClickListener(this)
        tv_friend_delete.setOnClickListener(this)
        iv_friend_qr.setOnClickListener(this)
        ll_blog_list.setOnClickListener(this)
        // inviteCode is read when the button is clicked, not now, so it holds the server value if
        // the response has already arrived.
        iv_title_right.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (authStatus == 3) {
                    showTips()
                } else {
                    val intent1 = Intent(mContext, GroupChatPersonSettingActivity::class.java)
                    intent1.putExtra("type", authStatus)
                    intent1.putExtra("groupId", groupId)
                    intent1.putExtra("userId", userId)
                    intent1.putExtra("inviteCode", inviteCode)
                    startActivity(intent1)
                }
            }
        })
    }

    /**
     * Runs the request on the io scheduler and delivers callbacks on the main thread, because
     * onSuccess writes to views.
     */
    private fun getFriendsInfo(friendId: String) {
        RetrofitClient.get()
            .retrofit
            .create(ApiService::class.java)
            .getFriendInfo(friendId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<FriendInfoBean>() {
                override fun onSuccess(friendInfoBean: FriendInfoBean?) {
                    if (friendInfoBean != null) {
                        GlideUtils.load(iv_friend_avater, friendInfoBean.getUserHeadImg())
                        tv_friend_name.text = friendInfoBean.getUserNickName()
                        // The pass label prefix is joined directly to the invite code.
                        tv_friend_id.text = resources.getString(R.string.contact_pass) + friendInfoBean.getInviteCode()

                        if (TextUtils.isEmpty(friendInfoBean.getPersonalSign())) {
                            tv_friend_sign.text = resources.getString(R.string.contact_def_sign)
                        } else {
                            tv_friend_sign.text = resources.getString(R.string.contact_sign) + friendInfoBean.getPersonalSign()
                        }
                        // An empty computing power is shown as "0".
                        tv_level.text = if (TextUtils.isEmpty(friendInfoBean.getComputingPower())) {
                            "0"
                        } else {
                            friendInfoBean.getComputingPower()
                        }
                        // For example, an invitation count of "12" is shown as "12" followed by
                        // the contact_page string; an empty count is shown as "0" with the same
                        // suffix.
                        tv_page_num.text = if (TextUtils.isEmpty(friendInfoBean.getInvitationCount())) {
                            "0" + mContext.resources.getString(R.string.contact_page)
                        } else {
                            friendInfoBean.getInvitationCount() + mContext.resources.getString(R.string.contact_page)
                        }
                        // The level label is only overwritten when a level is present; for
                        // example, "3" becomes "LV3".
                        if (!TextUtils.isEmpty(friendInfoBean.getLevel())) {
                            tv_friend_level.text = "LV" + friendInfoBean.getLevel()
                        }

                        friendIcon = if (friendInfoBean.getUserHeadImg() == null) "" else friendInfoBean.getUserHeadImg()
                        friendName = if (friendInfoBean.getUserNickName() == null) "" else friendInfoBean.getUserNickName()
                        inviteCode = if (friendInfoBean.getInviteCode() == null) "" else friendInfoBean.getInviteCode()
                        // A null signature is stored as the no_sign text rather than an empty
                        // string.
                        personalSign = if (friendInfoBean.getPersonalSign() == null) resources.getString(R.string.no_sign) else friendInfoBean.getPersonalSign()
                        isFriend = friendInfoBean.getIsFriend()
                        // A friend gets both the send and delete buttons, with delete hidden for
                        // friendType 6. A non-friend gets only the send button, relabelled
                        // add_friends, which onClick routes to AddContactFriendsActivity.
                        if (friendInfoBean.getIsFriend()) {
                            tv_friend_sendmsg.visibility = View.VISIBLE
                            tv_friend_delete.visibility = View.VISIBLE
                            if (friendType == 6) {
                                tv_friend_delete.visibility = View.GONE
                            }

                            tv_friend_sendmsg.text = mContext.resources.getString(R.string.contact_send_message)
                            tv_friend_delete.text = mContext.resources.getString(R.string.contact_delete_friend)
                        } else {
                            tv_friend_sendmsg.visibility = View.VISIBLE
                            tv_friend_delete.visibility = View.GONE
                            tv_friend_sendmsg.text = mContext.resources.getString(R.string.add_friends)
                        }
                    }
                    // Reached whether or not the bean was null, so the loading dialog closes after
                    // any successful reply.
                    QMUIDialogUtil.tipDialogDismiss(dialog)
                }
            })
    }


    /**
     * Sends the friend's id together with the logged-in user's id from SpUtil.
     */
    private fun deleteFriend(id: String) {
        RetrofitClient.get()
            .retrofit
            .create(ApiService::class.java)
            .deleteFriend(id, SpUtil.getUserId())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<Any>() {
                override fun onSuccess(data: Any?) {
                    //通知刷新数据
                    RxBus.getDefault().send(101)
                    // Removes every local contact row whose friendId column matches.
                    LitePal.deleteAll(ContactFriendsDB::class.java, "friendId = ?", id)
                    //删除会话
                    messageSettingViewModel.clearMessages(friendId)
                    // Builds a Single conversation from the cached name, id and icon so it matches
                    // the conversation being removed.
                    ChatManager.Instance().removeConversation(Conversation(Conversation.ConversationType.Single, friendName, friendId.toLong(), friendIcon), false)
                    //跳转主页
                    intent.setClass(this@FriendsInfoActivity, MainActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    finish()
                }
            })
    }

    /**
     * Adds two items, and their order sets the position passed to chooseType: 0 is share and 1 is
     * report.
     */
    private fun showTips() {
        val builder = QMUIBottomSheet.BottomListSheetBuilder(mContext)
        builder.apply {
            setGravityCenter(true)
            setTitle("")
            setAllowDrag(false)
            setNeedRightMark(false)
            setOnSheetItemClickListener(object : QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener {
                override fun onClick(dialog: QMUIBottomSheet?, itemView: View?, position: Int, tag: String?) {
                    // The sheet is dismissed before the chosen action starts another activity.
                    dialog!!.dismiss()

                    chooseType(position)
                }
            })
            addItem(mContext.resources.getString(R.string.share))
            addItem(mContext.resources.getString(R.string.contact_report))
        }.build().show()
    }
    /**
     * The positions match the addItem order in showTips; any other position is ignored.
     */
    private fun chooseType(position: Int) {
        when (position) {
            0 -> {
                val intent = Intent(mContext, InvitationFriendActivity::class.java)
                intent.putExtra("nickName", friendName)
                intent.putExtra("userId", friendId)
                intent.putExtra("inviteCode", inviteCode)
                intent.putExtra("avatar", friendIcon)
                startActivity(intent)
            }
            1 -> {
                val intent = Intent(mContext, GroupChatReportActivity::class.java)
                // The report type is passed as the string "1", with the profile id as the reported
                // user.
                intent.putExtra("type", "1")
                intent.putExtra("othersId", friendId)
                startActivity(intent)
            }
        }
    }

    /**
     * Dispatches on the view id; every branch reads the cached fields filled by getFriendsInfo.
     */
    override fun onClick(p0: View?) {
        when (p0?.id) {
            com.icctoro.xasq.R.id.tv_friend_sendmsg -> {
                if (isFriend) {
                    startActivity(ConversationActivity.buildConversationIntent(
                            this, Conversation.ConversationType.Single,
                            friendName, friendId.toLong(), friendIcon))

                } else {
                    val intent = Intent(mContext, AddContactFriendsActivity::class.java)
                    intent.putExtra("friendId", friendId)
                    startActivity(intent)
                }
            }
            com.icctoro.xasq.R.id.tv_friend_delete -> {
                // Deletion needs confirmation, and only the positive button calls deleteFriend.
                // For a non-friend the button is hidden and a click falls through with no action.
                if (isFriend) {
                    val builder = MaterialDialog.Builder(mContext)
                    // contact_delete_tips is a format string, and friendName is inserted into it.
                    val deleteTips = mContext.resources.getString(R.string.contact_delete_tips, friendName)
                    builder.content(deleteTips)
                            .negativeText(mContext.resources.getString(R.string.cancel))
                            .positiveText(mContext.resources.getString(R.string.make_contact_delete))
                            .onPositive(object : MaterialDialog.SingleButtonCallback {
                                override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                    deleteFriend(friendId)
                                }

                            })
                            .build()
                            .show()
                }
            }
            // Opens the same screen, with the same four extras, as the share item in chooseType.
            com.icctoro.xasq.R.id.iv_friend_qr -> {
                val intent1 = Intent(mContext, InvitationFriendActivity::class.java)
                intent1.putExtra("nickName", friendName)
                intent1.putExtra("userId", friendId)
                intent1.putExtra("inviteCode", inviteCode)
                intent1.putExtra("avatar", friendIcon)
                startActivity(intent1)
            }
            com.icctoro.xasq.R.id.iv_friend_avater -> {
                // Wraps the avatar URL as a single preview entry, so index 0 starts the preview on
                // it.
                var previews = ArrayList<MediaEntry>()
                var imgs = MediaEntry()
                imgs.setThumbnailUrl(friendIcon)
                previews.add(imgs)
                MMPreviewActivity.startActivity(mContext, previews, 0)
            }
            com.icctoro.xasq.R.id.ll_blog_list -> {
                // Passes the id, avatar and name under the extra_user_* keys.
                val intent = Intent(mContext, BlogUserDetailActivity::class.java)
                intent.putExtra("extra_user_id", friendId)
                intent.putExtra("extra_user_img", friendIcon)
                intent.putExtra("extra_user_name", friendName)
                startActivity(intent)
            }
        }
    }

    //查询群内个人信息
    private fun queryPersonalDataGroup(groupid: String, friendId: String) {
        RetrofitClient.get()
                .retrofit
                .create(ApiService::class.java)
                .queryPersonalOfGroup(groupid, friendId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseObserver<GroupDataBean>() {
                    // Stores the member's auth status in friendauthStatus only when the reply is
                    // non-null.
                    override fun onSuccess(data: GroupDataBean?) {
                        if (data != null) {//成功
                            friendauthStatus = data.getAuthStatus()
                        }
                    }
                })
    }

}
