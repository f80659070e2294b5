/*
 * Lets a group owner or admin manage one member of a group chat: grant or revoke admin, mute,
 * remove, share a personal invite link, or report them. initView reads the viewer's role and the
 * target's ids from the intent, then queries the target's group data. The query callback sets both
 * switches, chooses which rows to show by comparing the two roles, and only then attaches the
 * shared switch listener. Each switch change sends one update request, and success posts an
 * EventBus event. The exit action does the same, then closes the FriendsInfoActivity instance and
 * this screen.
 */
package com.valsalio.didi.main.im.groupchat

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CompoundButton

import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.main.im.FriendsInfoActivity
import com.valsalio.didi.model.EventBusBean
import com.valsalio.didi.model.GroupDataBean
import com.valsalio.didi.utils.ActivityUtil
import com.valsalio.didi.utils.AppLanguageUtils
import com.valsalio.didi.utils.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_group_chat_person_setting.*

import org.greenrobot.eventbus.EventBus

/**
 * 群聊中个人设置
 */
class GroupChatPersonSettingActivity : BaseActivity() {
    // 群管理
    var setManger: Int = 0
    // 禁言
    var silentType: Int = 0
    var groupId: String = ""
    // 分享链接使用
    var userId: String = ""
    // 分享链接使用
    var inviteCode: String = ""
    /**
     * Keeps 3 until queryPersonalDataGroup succeeds, then holds the server's authStatus for the
     * member being viewed.
     */
    var personAuthStatus: Int = 3   // 2  群管理   3  非群管理
    //群主
    //群管理 2
    //群成员 3
    var authStatus: Int = 3


    override fun initView() {
        initToolbar(false, R.string.set, R.drawable.ic_back)
        // A missing "type" extra defaults to 1, so the viewer is then treated as owner, unlike the
        // field's initial 3.
        authStatus = intent.getIntExtra("type", 1) //1群主  2群管理 3普通成员
        // The elvis fallbacks keep these fields non-null when an extra is absent.
        inviteCode = intent.getStringExtra("inviteCode") ?: ""
        groupId = intent.getStringExtra("groupId") ?: ""
        userId = intent.getStringExtra("userId") ?: ""
        //分享链接
        val mShareUrl =
            "https://invite.example/#/invite/personal?inviteCode=" + inviteCode + "&userId=" + userId + "&language=" + AppLanguageUtils.getHttpHeardLanguage() + "&category=fgg"
        // This is only a first pass based on the viewer's role; onSuccess overrides these rows
        // once the member's role is known. Role 3 leaves the layout's own visibility.
        if (authStatus == 1)
            rl_set_manager.visibility = View.VISIBLE
        else if (authStatus == 2) {
            rl_set_manager.visibility = View.GONE
        }

        // Sends the group id and the viewed member's id, not the viewer's.
        tv_set_out.setOnClickListener {
            quitPersonGroup(groupId, userId)
        }

        // Runs once per initView; its result drives both switches and the row visibility.
        queryPersonalDataGroup(groupId, userId)


        tv_share.setOnClickListener {
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.type = "text/plain"
            shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                mShareUrl
            )
            //设置分享列表的标题，并且每次都显示分享列表
            startActivity(
                Intent.createChooser(
                    shareIntent,
                    mContext.resources.getString(
                        R.string.share_to_friends
                    )
                )
            )
        }
        tv_report.setOnClickListener {
            val intent =
                Intent(mContext, GroupChatReportActivity::class.java)
            intent.putExtra("type", "1")
            intent.putExtra("othersId", userId)
            startActivity(intent)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_group_chat_person_setting
    }

    private fun queryPersonalDataGroup(groupid: String, queryId: String) {
        val api = RetrofitClient.get().retrofit.create(ApiService::class.java)
        // The request runs on the io scheduler and is delivered on the main thread, which the view
        // updates in onSuccess require.
        api.queryPersonalOfGroup(groupid, queryId).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<GroupDataBean>(),
                CompoundButton.OnCheckedChangeListener {

                // When data is null nothing changes and the switches never get a listener, so
                // toggling them sends no requests.
                override fun onSuccess(data: GroupDataBean?) {
                    data?.let {
                        // Only 2 and 3 set the manager switch; any other value, such as 1, leaves
                        // it as laid out but is still stored below.
                        if (it.authStatus == 2)
                            tb_set_manager.isChecked = true
                        else if (it.authStatus == 3)
                            tb_set_manager.isChecked = false
                        personAuthStatus = it.authStatus

                        // Example: owner viewing member 2 shows the manager row and hides mute;
                        // owner viewing member 3 shows both. Admin viewing member 3 hides manager
                        // and shows mute and exit; admin viewing anyone else hides all three.
                        if (authStatus == 1) {//自己板群主
                            if (personAuthStatus == 2) {
                                rl_set_manager.visibility = View.VISIBLE
                                rl_set_silent.visibility = View.GONE
                            } else if (personAuthStatus == 3) {
                                rl_set_manager.visibility = View.VISIBLE
                                rl_set_silent.visibility = View.VISIBLE
                            }
                        } else if (authStatus == 2) { //自己是群管理
                            if (personAuthStatus == 3) { // 设置人是成员
                                rl_set_manager.visibility = View.GONE
                                rl_set_silent.visibility = View.VISIBLE
                                tv_set_out.visibility = View.VISIBLE
                            } else {// 无权限修改
                                rl_set_manager.visibility = View.GONE
                                rl_set_silent.visibility = View.GONE
                                tv_set_out.visibility = View.GONE
                            }
                        }

                        // Any nonzero status counts as muted, though the listener only ever writes
                        // 1 or 0.
                        tb_set_silent.isChecked = it.forbiddenWordsStatus != 0
                        setManger = it.authStatus
                        silentType = it.forbiddenWordsStatus
                        // The listeners are attached after isChecked is set, so restoring the
                        // server state does not fire onCheckedChanged and send update requests
                        // back.
                        tb_set_manager.setOnCheckedChangeListener(this)
                        tb_set_silent.setOnCheckedChangeListener(this)
                    }
                }

                // Both switches share this callback and are told apart by view id.
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    when (buttonView?.id) {
                        com.icctoro.xasq.R.id.tb_set_manager -> {// 群管理
                            // Checked maps to 2 and unchecked to 3, sent as a string. The switch
                            // is not reverted if the request fails.
                            setManger = if (isChecked) 2 else 3
                            updateGroupPersonalauthStatus(
                                userId,
                                groupId,
                                setManger.toString()
                            )
                        }
                        com.icctoro.xasq.R.id.tb_set_silent -> { //禁言
                            // Checked maps to 1 and unchecked to 0.
                            silentType = if (isChecked) 1 else 0
                            updateGroupPersonalforbidden(
                                userId,
                                groupId,
                                silentType.toString()
                            )
                        }
                    }

                }


            })
    }

    /**
     * 修改成员权限
     */
    private fun updateGroupPersonalauthStatus(
        userId: String,
        groupId: String,
        authStatus: String
    ) {
        val api = RetrofitClient.get().retrofit.create(ApiService::class.java)
        // The arguments here are user then group, the reverse order of queryPersonalOfGroup.
        api.updateGroupPersonalauthStatus(
            userId, groupId,
            authStatus
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<Any>() {

                override fun onSuccess(data: Any?) {
                    data?.let {
                        // Posts only when the response carries non-null data; an empty success
                        // body sends no event.
                        EventBus.getDefault().post(EventBusBean(100))
                    }
                }
            })
    }

    /**
     * 修改禁言状态
     */
    private fun updateGroupPersonalforbidden(
        userId: String,
        groupId: String,
        forbiddenWordsStatus: String
    ) {
        val api = RetrofitClient.get().retrofit.create(ApiService::class.java)
        api.updateGroupPersonalforbidden(
            userId, groupId,
            forbiddenWordsStatus
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<Any>() {

                override fun onSuccess(data: Any?) {
                    data?.let {
                        // Same rule as the admin update: the event is posted only for non-null
                        // data.
                        EventBus.getDefault().post(EventBusBean(100))
                    }
                }
            })
    }

    //退出群聊
    private fun quitPersonGroup(groupid: String, uersid: String) {
        val api = RetrofitClient.get().retrofit.create(ApiService::class.java)
        api.quitPersonGroup(groupid, uersid).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<Any>() {

                // On success the event is posted and a toast shown. The FriendsInfoActivity
                // instance found through ActivityUtil is finished, then this screen closes.
                override fun onSuccess(data: Any?) {
                    data?.let {
                        EventBus.getDefault().post(EventBusBean(100))
                        ToastUtil.showToast(mContext.resources.getString(R.string.group_set_out))
                        val activity: Activity? =
                            ActivityUtil.getInstance().getActivity(FriendsInfoActivity::class.java)
                        ActivityUtil.getInstance().finishActivity(activity)
                        finish()
                    }
                }
            })
    }

}
