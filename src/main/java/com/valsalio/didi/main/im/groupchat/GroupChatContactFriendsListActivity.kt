/*
 * Shows the members of one group chat. It fetches them from the server by group id, writes each
 * one to a local table, and lists them with authStatus 1 members first, then authStatus 2 members
 * and the current user, then everyone else. initView reads the extras, wires the search and
 * add-member buttons, starts the first fetch and sets the item click that opens a member's
 * profile, subject to the single-chat setting. Each successful fetch runs saveDbGroupMembers,
 * setPinYin, a sort and compareList, in that order, before a new adapter is built. An EventBus
 * event with code 100 repeats the fetch; registering in initView is paired with unregistering in
 * onDestroy.
 */
package com.valsalio.didi.main.im.groupchat

import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.db.GroupMemberDB
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.main.contact.GroupMembersSearchListActivity
import com.valsalio.didi.main.im.FriendsInfoActivity
import com.valsalio.didi.model.EventBusBean
import com.valsalio.didi.model.GroupMembersBean
import com.valsalio.didi.utils.EventBusUtil
import com.valsalio.didi.utils.SpUtil
import com.valsalio.didi.utils.ToastUtil
import com.valsalio.didi.view.MyQuickIndexBar

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Collections

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.litepal.LitePal

class GroupChatContactFriendsListActivity : BaseActivity() {
    private var mAdapter: GroupChatContactFriendsAdapter? = null
    /**
     * Replaced by each successful fetch. The click handler indexes into it by ListView position,
     * so it must be the same list the adapter was built from.
     */
    private var mFriendsList = ArrayList<GroupMembersBean>()
    /**
     * Number of leading rows that compareList placed in the top group; it is handed to the
     * adapter.
     */
    private var topNum = 0
    var groupId = ""
    /**
     * Sent as an extra to the add-member screen; it stays empty until the first successful fetch.
     */
    var groupMembers = ArrayList<GroupMembersBean>()

    override fun initView() {

        //EventBus注册

        EventBusUtil.register(this)

        // A missing extra leaves groupId empty, which skips both the first fetch and every later
        // refresh.
        groupId = intent.getStringExtra("groupId") ?: ""
        // Defaults to 3 when absent, and 3 is the one value that blocks opening a profile while
        // single chat is banned.
        val type = intent.getIntExtra("type", 3)
        initToolbar(false, R.string.group_num_people, R.drawable.ic_back)

        findViewById<ImageView>(R.id.iv_title_right).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_title_right).setImageDrawable(mContext.resources.getDrawable(R.mipmap.ic_into_group))
        findViewById<TextView>(R.id.tv_search).setOnClickListener {
            var intent = Intent(mContext, GroupMembersSearchListActivity::class.java)
            intent.putExtra("groupId", groupId)
            startActivity(intent)
        }
        findViewById<ImageView>(R.id.iv_title_right).setOnClickListener {
            var intent = Intent(mContext, GroupChatAddContactFriendsActivity::class.java)
            intent.putExtra("groupId", groupId)
            intent.putExtra("groupMembers", groupMembers)
            startActivity(intent)
        }

        val quickIndexBar = findViewById<MyQuickIndexBar>(R.id.my_quick_index_bar) as MyQuickIndexBar
        //记得隐藏掉这2个控件
        quickIndexBar.visibility = View.GONE
        findViewById<TextView>(R.id.tv_text).visibility = View.GONE

        if (!TextUtils.isEmpty(groupId)) {
            getFriendsList(groupId)
        }

        // The position maps straight into mFriendsList because the adapter was built from that
        // same list.
        findViewById<ListView>(R.id.listview).setOnItemClickListener { parent, view, position, id ->
            val intent = Intent(mContext, FriendsInfoActivity::class.java)
            intent.putExtra("friendId", mFriendsList[position].userId)
            intent.putExtra("id", mFriendsList[position].id)
            intent.putExtra("userId", mFriendsList[position].userId)
            intent.putExtra("type", type)
            intent.putExtra("groupId", groupId)

            // A value of 0 always opens the profile; any other value opens it only when type is
            // not 3, otherwise a toast is shown.
            if (SpUtil.getMemberSingleChat() == 0) {
                //默认可聊天
                startActivity(intent)
            } else {
                //封禁
                if (type != 3) {
                    startActivity(intent)
                } else {
                    ToastUtil.showToast(mContext.resources.getString(R.string.fobidon_single_chat))
                }
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_group_chat_add_friends
    }

    private fun getFriendsList(groupId: String) {
        RetrofitClient.get().retrofit.create(ApiService::class.java).queryGroupMembers(groupId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<ArrayList<GroupMembersBean>>() {
                override fun onSuccess(data: ArrayList<GroupMembersBean>?) {
                    // A null or empty response leaves the previous list and adapter untouched.
                    if (data != null && data.size != 0) {
                        mFriendsList.clear()
                        // Rows are written from the response before it is sorted; the stored
                        // fields do not depend on list order.
                        saveDbGroupMembers(data)

                        setPinYin(data)
                        //按字母表排序
                        Collections.sort(data)
                        mFriendsList = compareList(data)
                        // topNum is only set inside compareList, so the adapter has to be created
                        // after that call.
                        mAdapter = GroupChatContactFriendsAdapter(mContext, mFriendsList, topNum)
                        findViewById<ListView>(R.id.listview)?.adapter = mAdapter
                        groupMembers = data
                    }
                }
            })
    }

    private fun saveDbGroupMembers(list: ArrayList<GroupMembersBean>) {
        for (i in list.indices) {
            val fdb = GroupMemberDB()
            fdb.ids = list[i].id
            fdb.userId = list[i].userId
            fdb.groupId = list[i].groupId
            fdb.authStatus = list[i].authStatus
            fdb.nickName = list[i].nickName
            fdb.userHeadImg = list[i].userHeadImg
            // Rows are matched on userId and groupId. A user who is already stored for this group
            // has that row updated, and a user in another group gets a row of their own.
            fdb.saveOrUpdate("userId=? and groupId=?", fdb.userId, fdb.groupId)
        }
        // Debug log only; the count covers the rows of every group, not just this one.
        Log.d("==LitePal==", "=GroupMemberDB===" + LitePal.findAll(GroupMemberDB::class.java).size)
    }

    /*
       拼音
    */
    private fun setPinYin(list: ArrayList<GroupMembersBean>) {
        for (i in list.indices) {
            // The nickname is copied as it is, with no conversion, so a null nickname gives a null
            // pinYin.
            val pinyin = list[i].nickName
            list[i].pinYin = pinyin
        }
    }

    /*
       置顶ceo和我
    */
    private fun compareList(list: ArrayList<GroupMembersBean>): ArrayList<GroupMembersBean> {
        var data = ArrayList<GroupMembersBean>()
        var topDatas = ArrayList<GroupMembersBean>()
        var bottomData = ArrayList<GroupMembersBean>()

        // Example with sorted input [A status 0 current user, B status 2, C status 1, D status 0]:
        // A goes to top, B is appended, C is inserted at the front, and D goes to bottom. The
        // result is [C, A, B, D] with topNum 3. Several status-1 members end up in reverse order,
        // because each one is inserted at index 0.
        for (i in list.indices) {
            if (list[i].authStatus == 1) {
                //为ceo
                topDatas.add(0, list[i])
            } else if (list[i].authStatus == 2) {
                //为管理员
                topDatas.add(list[i])
            } else {
                if (list[i].userId == SpUtil.getUserId()) {
                    topDatas.add(list[i])
                } else {
                    bottomData.add(list[i])
                }
            }
        }
        data.addAll(topDatas)
        data.addAll(bottomData)
        topNum = topDatas.size
        return data
    }

    /*
       接收EventBus触发的刷新群成员列表
    */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateMembers(message: EventBusBean) {
        // Events with any other code are ignored.
        if (message.code == 100) {
            if (!TextUtils.isEmpty(groupId)) {
                getFriendsList(groupId)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        //EventBus解注册
        EventBusUtil.unregister(this)
    }
}
