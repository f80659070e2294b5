/*
 * Shows and edits one group chat's settings: its name, avatar, profile, code, member preview, pin,
 * mute and member-level toggles, and the actions to dissolve or leave the group. initView reads
 * groupId from the launching intent and starts three independent requests whose replies may arrive
 * in any order: group details, the current user's own record in the group, and the member list.
 * Each reply fills fields and views. Later clicks and toggles read those fields, so what they send
 * depends on which replies have already arrived. EventBus events with codes 100 and 103 re-run the
 * member and group-detail queries.
 */
package com.valsalio.didi.main.im.groupchat

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ToggleButton
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.db.GroupChatDB
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.main.MainActivity
import com.valsalio.didi.main.im.ConversationActivity
import com.valsalio.didi.main.im.FriendsInfoActivity
import com.valsalio.didi.main.im.media.MMPreviewActivity
import com.valsalio.didi.main.im.media.MediaEntry
import com.valsalio.didi.main.im.message.ChatManager
import com.valsalio.didi.main.im.message.MessageSettingViewModel
import com.valsalio.didi.main.me.InvitationFriendActivity
import com.valsalio.didi.model.Conversation
import com.valsalio.didi.model.EventBusBean
import com.valsalio.didi.model.GroupDataBean
import com.valsalio.didi.model.GroupMembersBean
import com.valsalio.didi.utils.EventBusUtil
import com.valsalio.didi.utils.GlideUtils
import com.valsalio.didi.utils.MyToast
import com.valsalio.didi.utils.SpUtil
import com.valsalio.didi.utils.ToastUtil
import com.valsalio.didi.view.CircleImageView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.litepal.LitePal

/**
 *System:群聊设置页面
 */
class GroupChatSettingActivity : BaseActivity(), View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {
    /**
     * Created at the end of initView; only the clear-history dialog's confirm action uses it, and
     * that can only run after initView has returned.
     */
    private lateinit var messageSettingViewModel: MessageSettingViewModel
    override fun getLayoutResId(): Int {
        return R.layout.activity_group_chat_setting
    }

    /**
     * Pin state as 0 or 1, set from stickyStatus on load and from the pin toggle;
     * updateGroupstickyStatus reads it again when its reply arrives.
     */
    var topTag = 0
    /**
     * Mute state as 0 or 1, kept the same way as topTag and passed to ChatManager after a mute
     * update succeeds.
     */
    var distrubTag = 0
    /**
     * Member-level state as 0 or 1. The level toggle's click listener sends this value.
     */
    var levelTag = 0
    /**
     * Filled only by a non-empty groupName from queryGroupByGroupId; the invite screens and the
     * dissolve toast read it.
     */
    var groupName: String = ""
    var groupAvatar: String = ""
    var groupProfile: String = ""
    /**
     * The member count as text, taken from the size of the full member list rather than the
     * shortened preview; it stays empty until queryGroupMembers succeeds.
     */
    var groupNumPeople: String = ""
    var groupId: String = ""
    /**
     * The id of the current user's record in this group, separate from groupId, set by
     * queryPersonalDataGroup. The pin and mute updates send it. deleteGroupChat does nothing while
     * it is empty.
     */
    var id: String = ""
    /**
     * Set on every successful queryGroupByGroupId reply and passed on to the share and QR invite
     * screens.
     */
    var groupCode: String = ""
    /**
     * This stays 1 until queryPersonalDataGroup replaces it, so manage and member taps made
     * before that response use the value 1; delete taps wait for that response.
     */
    var authStatus = 1

    override fun initView() {
        initToolbar(false, R.string.group_chat_setting, R.drawable.ic_back)
        EventBusUtil.register(this)
        findViewById<ImageView>(R.id.iv_group_chat_setting_share).setOnClickListener(this)
        findViewById<CircleImageView>(R.id.iv_group_chat_setting_avater).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_group_chat_setting_news).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_group_chat_setting_sign).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_group_chat_manage).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_group_chat_clean).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_group_chat_delete).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_group_chat_setting_qr).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_group_chat_setting_group_num).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_group_chat_report).setOnClickListener(this)
        findViewById<ToggleButton>(R.id.tb_group_chat_setting_top).setOnCheckedChangeListener(this)
        findViewById<ToggleButton>(R.id.tb_group_chat_setting_disturb).setOnCheckedChangeListener(
            this
        )
        findViewById<ToggleButton>(R.id.tb_group_chat_setting_level).setOnCheckedChangeListener(this)
        // Only a tap sends the level setting; the server's own value, set on load, is not sent back.
        findViewById<ToggleButton>(R.id.tb_group_chat_setting_level).setOnClickListener { setGroupmemberLevelStatus(groupId, levelTag.toString()) }
        // Every request in this screen uses this value. A missing extra becomes an empty string
        // rather than null, and the requests are still made.
        groupId = intent.getStringExtra("groupId") ?: ""
        // groupAvatar and groupName still hold their initial values at this point;
        // queryGroupByGroupId replaces both views when it returns non-empty values.
        GlideUtils.load(
            findViewById<CircleImageView>(R.id.iv_group_chat_setting_avater),
            groupAvatar,
            R.mipmap.icon_def_group_avatar
        )
        findViewById<TextView>(R.id.tv_group_chat_setting_name).text = groupName

        // Only queryGroupByGroupId dismisses this dialog, on success or error.
        showLoadingDialog()
        // These three requests run at the same time and are not chained. For example, a delete tap
        // made before queryPersonalDataGroup replies returns early because id is still empty.
        queryGroupByGroupId(groupId)
        queryPersonalDataGroup(groupId)
        queryGroupMembers(groupId)
        messageSettingViewModel = ViewModelProvider(this).get(MessageSettingViewModel::class.java)
        // The observer ignores each status it gets; the clear action's toast does not wait for it.
        messageSettingViewModel.clearMsgStatus.observe(this, Observer { })
    }

    /**
     * Reuses this activity's own intent, so its extras such as groupId go along, and points it at
     * ConversationActivity. FLAG_ACTIVITY_CLEAR_TOP brings back an existing instance and clears
     * the activities above it. super then finishes this screen.
     */
    override fun onBackPressed() {
        intent.setClass(this, ConversationActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        super.onBackPressed()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Sends the same extras as the QR handler below. groupNumPeople and groupCode are
            // empty if their requests have not returned yet.
            R.id.iv_group_chat_setting_share -> {
                val intent: Intent =
                    Intent(mContext, InvitationFriendActivity::class.java)
                intent.putExtra("inviteTypeName", 2)
                intent.putExtra("nickName", groupName)
                intent.putExtra("avatar", groupAvatar)
                intent.putExtra("groupId", groupId)
                intent.putExtra("groupCode", groupCode)
                intent.putExtra("groupNumPeople", groupNumPeople)
                startActivity(intent)
            }
            R.id.iv_group_chat_setting_avater -> {
                val media: MutableList<MediaEntry> = ArrayList()
                val entry = MediaEntry()
                // An empty avatar sends the literal "group_avatar" as the thumbnail instead of an
                // empty URL; a single-item list with index 0 opens the preview on that item.
                if (TextUtils.isEmpty(groupAvatar)) {
                    entry.thumbnailUrl = "group_avatar"
                } else {
                    entry.thumbnailUrl = groupAvatar
                }
                media.add(entry)
                MMPreviewActivity.startActivity(
                    mContext,
                    media,
                    0
                )
            }
            R.id.ll_group_chat_setting_news -> {
                val intent = Intent(mContext, SendGroupChatNewsActivity::class.java)
                intent.putExtra("groupId", groupId)
                startActivity(intent)
            }
            R.id.tv_group_chat_setting_sign -> {
                val intent = Intent(mContext, GroupChatSignActivity::class.java)
                intent.putExtra("content", groupProfile)
                startActivity(intent)
            }
            R.id.ll_group_chat_manage -> {
                val intent = Intent(mContext, GroupChatManageActivity::class.java)
                intent.putExtra("groupId", groupId)
                // Passes whatever authStatus holds at tap time, which is 1 before
                // queryPersonalDataGroup has replied.
                intent.putExtra("type", authStatus)
                startActivity(intent)
            }
            R.id.ll_group_chat_clean -> {
                QMUIDialog.MessageDialogBuilder(this)
                    .setMessage(mContext.resources.getString(R.string.group_chat_clean))
                    .addAction(R.string.cancel, QMUIDialogAction.ActionListener { dialog, _ ->
                        dialog.dismiss()
                    })
                    .addAction(0, R.string.sure, 0,
                        object : QMUIDialogAction.ActionListener {
                            override fun onClick(dialog: QMUIDialog?, index: Int) {
                                dialog?.dismiss()
                                // The toast below runs right after this call and does not wait for
                                // any result from the ViewModel.
                                messageSettingViewModel.clearMessages(groupId)
                                MyToast.showToast(mContext.resources.getString(R.string.delete_successful))
                            }
                        }).create().show()
            }
            R.id.tv_group_chat_delete -> {
                deleteGroupChat()
            }
            R.id.ll_group_chat_setting_group_num -> {
                val intent =
                    Intent(mContext, GroupChatContactFriendsListActivity::class.java)
                // authStatus is read at tap time, as in the manage handler.
                intent.putExtra("type", authStatus)
                intent.putExtra("groupId", groupId)
                startActivity(intent)
            }
            R.id.iv_group_chat_setting_qr -> {
                val intent: Intent =
                    Intent(
                        mContext,
                        InvitationFriendActivity::class.java
                    )
                intent.putExtra("inviteTypeName", 2)
                intent.putExtra("nickName", groupName)
                intent.putExtra("avatar", groupAvatar)
                intent.putExtra("groupId", groupId)
                intent.putExtra("groupCode", groupCode)
                intent.putExtra("groupNumPeople", groupNumPeople)
                startActivity(intent)
            }
            R.id.ll_group_chat_report->{
                val intent =
                    Intent(mContext, GroupChatReportActivity::class.java)
                // The report type is sent as the string "2", and the group id goes in "othersId".
                intent.putExtra("type", "2")
                intent.putExtra("othersId", groupId)
                startActivity(intent)
            }
        }
    }

    private fun deleteGroupChat() {
        // Waits for queryPersonalDataGroup; until that reply sets id, a tap does nothing and shows
        // no dialog.
        if (TextUtils.isEmpty(id)) return
        var tips: String
        // authStatus 1 picks the dissolve wording and the releaseGroup path. Every other value,
        // such as 2 or 3, picks the leave wording and quitGroup. The confirm callback checks
        // authStatus again when tapped, so a change in between changes the action.
        if (authStatus == 1) {
            tips = mContext.resources.getString(R.string.delete_group_chat_tips)
        } else {
            tips = mContext.resources.getString(R.string.out_group_chat_tips)
        }
        val materialDialog: MaterialDialog = MaterialDialog.Builder(mContext)
            .content(tips)
            .negativeText(mContext.resources.getString(R.string.cancel))
            .positiveText(mContext.resources.getString(R.string.sure))
            .onPositive(object : MaterialDialog.SingleButtonCallback {
                override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                    if (authStatus == 1) {
                        releaseGroup(groupId)
                    } else {
                        quitGroup(groupId)
                    }

                }
            })
            .build()
        materialDialog.show()
    }

    /**
     * Each successful reply rebuilds the preview grid from scratch. It is called from initView and
     * again on event code 100.
     */
    private fun queryGroupMembers(groupId: String) {
        val apiService: ApiService = RetrofitClient.get().retrofit.create(
            ApiService::class.java
        )
        apiService.queryGroupMembers(groupId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<java.util.ArrayList<GroupMembersBean>>() {
                override fun onSuccess(data: java.util.ArrayList<GroupMembersBean>?) {
                    // Cleared before the null check, so a null reply leaves the list empty while
                    // the grid keeps its old adapter.
                    mList.clear()
                    if (data != null) {
                        groupNumPeople = data.size.toString()
                        findViewById<TextView>(R.id.tv_group_chat_setting_num).text =
                            String.format(mContext.resources.getString(R.string.people_nums), data.size.toString())
                        // Shows at most four members, then one extra GroupMembersBean() cell. For
                        // example, 7 members show 4 cells plus the extra one (5 in total) while
                        // the count label reads 7; 3 members show 3 plus the extra one.
                        if (data.size > 4) {
                            val subList = data.subList(0, 4)
                            mList.addAll(subList)
                            mList.add(GroupMembersBean())
                        } else {
                            mList.addAll(data)
                            mList.add(GroupMembersBean())
                        }
                        val adapter = GroupMemberAdapter(mContext, mList)
                        findViewById<GridView>(R.id.gridview).adapter = adapter
                        findViewById<GridView>(R.id.gridview).onItemClickListener =
                            AdapterView.OnItemClickListener { parent, view, position, id ->
                                if (TextUtils.isEmpty(mList[position].id)) {
                                    val intent =
                                        Intent(mContext, GroupChatAddContactFriendsActivity::class.java)
                                    intent.putExtra("groupId", groupId)
                                    intent.putExtra("groupMembers", data)
                                    startActivity(intent)
                                } else {
                                    val intent = Intent(mContext, FriendsInfoActivity::class.java)
                                    intent.putExtra("friendId", mList[position].userId)
                                    intent.putExtra("id", mList[position].id)
                                    intent.putExtra("userId", mList[position].userId)
                                    intent.putExtra("type", authStatus)
                                    intent.putExtra("groupId", groupId)
                                    // getMemberSingleChat holds memberSingleChatStatus from the
                                    // last queryGroupByGroupId reply. When it is 0 the profile
                                    // always opens. Otherwise only authStatus 3, read at click
                                    // time, is blocked with a toast.
                                    if (SpUtil.getMemberSingleChat() == 0) {
                                        startActivity(intent)
                                    } else {
                                        if (authStatus == 3) {
                                            ToastUtil.showToast(mContext.resources.getString(R.string.fobidon_single_chat))
                                        } else {
                                            startActivity(intent)
                                        }
                                    }


                                }
                            }
                    }
                }
            })
    }

    /**
     * Sets the user's own record id, role and pin/mute flags, then shows or hides the manage row
     * and renames the delete button to match authStatus.
     */
    private fun queryPersonalDataGroup(groupId: String) {
        val apiService: ApiService = RetrofitClient.get().retrofit.create(
            ApiService::class.java
        )
        apiService.queryPersonalOfGroup(groupId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<GroupDataBean>() {
                override fun onSuccess(data: GroupDataBean?) {
                    if (data != null) {
                        id = data.id
                        topTag = data.stickyStatus
                        distrubTag = data.muteNotifications
                        authStatus = data.authStatus
                        // Changing isChecked here calls onCheckedChanged whenever the state
                        // actually flips. That sends the loaded value through
                        // updateGroupstickyStatus or updateGroupMuteNotifications, with id already
                        // set above. The same holds for the pin toggle below.
                        findViewById<ToggleButton>(R.id.tb_group_chat_setting_disturb).isChecked =
                            data.muteNotifications != 0
                        findViewById<ToggleButton>(R.id.tb_group_chat_setting_top).isChecked =
                            data.stickyStatus != 0
                        // authStatus 1 and 2 both show the manage row, and only 1 gets the
                        // dissolve label. Any other value hides the row and gets the leave label.
                        if (authStatus == 1) {
                            findViewById<LinearLayout>(R.id.ll_group_chat_manage).visibility =
                                View.VISIBLE
                            findViewById<TextView>(R.id.tv_group_chat_delete).text =
                                mContext.resources.getString(R.string.group_to_dissolve)
                        } else if (authStatus == 2) {
                            findViewById<LinearLayout>(R.id.ll_group_chat_manage).visibility =
                                View.VISIBLE
                            findViewById<TextView>(R.id.tv_group_chat_delete).text =
                                mContext.resources.getString(R.string.group_to_out)
                        } else {
                            findViewById<LinearLayout>(R.id.ll_group_chat_manage).visibility =
                                View.GONE
                            findViewById<TextView>(R.id.tv_group_chat_delete).text =
                                mContext.resources.getString(R.string.group_to_out)
                        }
                    }
                }
            })
    }

    /**
     * Loads the group's public details. It is called from initView and again on event code 103.
     */
    private fun queryGroupByGroupId(groupId: String) {
        val apiService: ApiService = RetrofitClient.get().retrofit.create(
            ApiService::class.java
        )
        apiService.queryGroupByGroupId(groupId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<GroupDataBean>() {
                override fun onSuccess(data: GroupDataBean?) {
                    // Runs before the null check, so a null reply still closes the loading dialog.
                    dismissLoadingDialog()
                    if (data != null) {
                        // Empty avatar, name or profile values from the server leave the current
                        // field and view unchanged. The code and the level toggle below are always
                        // overwritten.
                        if (!TextUtils.isEmpty(data.groupAvatar)) {
                            groupAvatar = data.groupAvatar
                            GlideUtils.load(
                                findViewById<CircleImageView>(R.id.iv_group_chat_setting_avater),
                                data.groupAvatar,
                                R.mipmap.icon_def_group_avatar
                            )
                        }
                        if (!TextUtils.isEmpty(data.groupName)) {
                            groupName = data.groupName
                            findViewById<TextView>(R.id.tv_group_chat_setting_name).text =
                                data.groupName
                        }
                        if (!TextUtils.isEmpty(data.groupProfile)) {
                            groupProfile = data.groupProfile
                            findViewById<TextView>(R.id.tv_group_chat_setting_sign).text =
                                mContext.resources.getString(R.string.group_to_sign) + ":" + data.groupProfile
                        }
                        findViewById<TextView>(R.id.tv_group_chat_setting_id).text =
                            mContext.resources.getString(R.string.group_to_pass_1) + data.groupCode
                        // Flipping isChecked here calls onCheckedChanged, which also sets
                        // levelTag. No click happens, so nothing is sent.
                        findViewById<ToggleButton>(R.id.tb_group_chat_setting_level).isChecked =
                            data.memberLevelStatus != 0
                        // levelTag mirrors the server value at load time, and later taps change
                        // it and send it.
                        levelTag = data.memberLevelStatus
                        groupCode = data.groupCode
                        SpUtil.setMemberSingleChat(data.memberSingleChatStatus)
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    dismissLoadingDialog()
                }
            })
    }

    /**
     * The local conversation is updated only after the server accepts the change. It uses topTag
     * as it stands when the reply arrives, not the stickyStatus string that was sent.
     */
    private fun updateGroupstickyStatus(id: String, groupId: String, stickyStatus: String) {
        val apiService: ApiService = RetrofitClient.get().retrofit.create(
            ApiService::class.java
        )
        apiService.updateGroupstickyStatus(id, groupId, stickyStatus)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<GroupDataBean>() {
                override fun onSuccess(data: GroupDataBean?) {
                    // groupId.toLong() requires a numeric group id; a non-numeric id throws
                    // NumberFormatException inside this callback.
                    ChatManager.Instance().setTagStatus(
                        Conversation(
                            Conversation.ConversationType.Group,
                            groupId,
                            groupId.toLong(),
                            groupId
                        ), topTag
                    )
                }
            })
    }

    /**
     * Works like updateGroupstickyStatus, but for mute. It passes distrubTag as it stands when the
     * reply arrives.
     */
    private fun updateGroupMuteNotifications(id: String, groupId: String, tag: String) {
        val apiService: ApiService = RetrofitClient.get().retrofit.create(
            ApiService::class.java
        )
        apiService.updateGroupMuteNotifications(id, groupId, tag)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<GroupDataBean>() {
                override fun onSuccess(data: GroupDataBean?) {
                    ChatManager.Instance().setDisturbType(
                        Conversation(
                            Conversation.ConversationType.Group,
                            groupId,
                            groupId.toLong(),
                            groupId
                        ), distrubTag
                    )
                }
            })
    }

    private fun setGroupmemberLevelStatus(groupId: String, memberLevelStatus: String) {
        val apiService: ApiService = RetrofitClient.get().retrofit.create(
            ApiService::class.java
        )
        apiService.setGroupmemberLevelStatus(groupId, memberLevelStatus)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<Any>() {
                // A successful level change does nothing locally, because levelTag and the toggle
                // were already updated before sending.
                override fun onSuccess(data: Any?) {
                }
            })
    }

    /**
     * The parameter id here is the group id passed in by deleteGroupChat, not the id field.
     */
    private fun quitGroup(id: String) {
        val apiService: ApiService = RetrofitClient.get().retrofit.create(
            ApiService::class.java
        )
        apiService.quitGroup(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<Any>() {
                override fun onSuccess(data: Any?) {
                    // A null reply counts as no success: the conversation stays, local rows stay,
                    // and the screen stays open.
                    if (data != null) {
                        ChatManager.Instance()
                            .cleanAndRemoveConversation(
                                Conversation(
                                    Conversation.ConversationType.Group,
                                    null,
                                    id.toLong(),
                                    null
                                ), true
                            )
                        // Removes the locally stored GroupChatDB rows whose ids column equals this
                        // group id, after the chat conversation has been removed.
                        LitePal.deleteAll(GroupChatDB::class.java, "ids = ?", id)
                        startActivity(MainActivity::class.java)
                        finish()
                    }
                }
            })
    }

    /**
     * Dissolve path, used only when authStatus is 1. It does the same local cleanup as quitGroup,
     * then also shows a toast with groupName and posts event 104 before finishing.
     */
    private fun releaseGroup(id: String) {
        val apiService: ApiService = RetrofitClient.get().retrofit.create(
            ApiService::class.java
        )
        apiService.releaseGroup(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<Any>() {
                override fun onSuccess(data: Any?) {
                    if (data != null) {
                        ChatManager.Instance()
                            .cleanAndRemoveConversation(
                                Conversation(
                                    Conversation.ConversationType.Group,
                                    null,
                                    id.toLong(),
                                    null
                                ), true
                            )
                        LitePal.deleteAll(GroupChatDB::class.java, "ids = ?", id)
                        // groupName is whatever queryGroupByGroupId last stored, and is still
                        // empty if that request never returned a name.
                        ToastUtil.showToast(mContext.resources.getString(R.string.delete_group_success).format(groupName))
                        startActivity(MainActivity::class.java)
                        EventBus.getDefault().post(EventBusBean(104))
                        finish()
                    }
                }
            })
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView?.id) {
            R.id.tb_group_chat_setting_top -> {
                // The int field and the string sent to the server always match: checked gives
                // topTag 1 and "1", unchecked gives 0 and "0". The update sends the id field,
                // which stays empty until queryPersonalDataGroup replies.
                topTag = if (isChecked) {
                    1
                } else {
                    0
                }
                var status: String
                status = if (isChecked) {
                    "1"
                } else {
                    "0"
                }
                updateGroupstickyStatus(id, groupId, status)
            }
            R.id.tb_group_chat_setting_disturb -> {
                // Same 0/1 mapping as the pin toggle, kept in distrubTag and sent as "1" or "0".
                distrubTag = if (isChecked) {
                    1
                } else {
                    0
                }
                var tag: String
                tag = if (isChecked) {
                    "1"
                } else {
                    "0"
                }
                updateGroupMuteNotifications(id, groupId, tag)
            }
            // This toggle updates levelTag; a tap then sends it (the click listener in initView).
            R.id.tb_group_chat_setting_level -> {
                levelTag = if (isChecked) {
                    1
                } else {
                    0
                }
            }
        }
    }

    /**
     * Backs the preview grid. Its contents are replaced on each successful queryGroupMembers
     * reply, and the grid's click listener indexes into it by position.
     */
    val mList = ArrayList<GroupMembersBean>()
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateMembers(message: EventBusBean) {
        // Code 100 reloads the member grid and code 103 reloads the group details; other codes are
        // ignored here.
        if (message.code == 100) {
            queryGroupMembers(groupId)
        } else if (message.code == 103) {
            queryGroupByGroupId(groupId)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the EventBusUtil.register call in initView, so onUpdateMembers stops receiving
        // events once the activity is destroyed.
        EventBusUtil.unregister(this)
    }
}
