/*
 * Shows incoming friend requests, newest first and grouped by age, and links to the phone-contacts
 * picker. initView registers with RxBus, posts EventBus event 106 and loads the list through
 * getFriendsList. getFriendsList sorts the rows by applyTime, tags each with an age bucket in its
 * enabled field, and hands the list and the bucket counts to NewFriendAdapter. Tapping a row whose
 * applyStatus is -1 opens NewFriendsInfoActivity, and an RxBus event with code 105 reloads the
 * list. onDestroy unregisters from RxBus. applyAddFriend accepts a request and opens a single chat
 * with the requester.
 */
package com.valsalio.didi.main.contact

import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView

import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.main.im.ConversationActivity
import com.valsalio.didi.main.im.NewFriendsInfoActivity
import com.valsalio.didi.model.Conversation
import com.valsalio.didi.model.EventBusBean
import com.valsalio.didi.model.FriendsLsitBean
import com.valsalio.didi.permission.Permission
import com.valsalio.didi.permission.UsesPermission
import com.valsalio.didi.utils.DateTimeUtils
import com.valsalio.didi.utils.MyAppUtil
import com.valsalio.didi.utils.SpUtil
import com.luck.picture.lib.rxbus2.RxBus
import com.luck.picture.lib.rxbus2.Subscribe

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

class AddNewFriendsActivity : BaseActivity() {
    /**
     * Shared by the adapter and the click handler, so ListView positions index straight into it;
     * getFriendsList refills it before building each new adapter, which keeps the two in step.
     */
    private val mlist = ArrayList<FriendsLsitBean.RowsBean?>()
    private var mAdapter: NewFriendAdapter? = null
    override fun getLayoutResId(): Int {
        return R.layout.activity_add_new_friend
    }

    private var listView: ListView? = null
    override fun initView() {
        //设置标题栏
        initToolbar(false, R.string.new_friend, R.drawable.ic_back)
        // Registering here is what lets onEvent receive code 105; onDestroy undoes it.
        RxBus.getDefault().register(this)
        //发送 EventBus 事件 106
        EventBus.getDefault().post(EventBusBean(106))
        listView = findViewById<View>(com.icctoro.xasq.R.id.listview) as ListView
        // The load is asynchronous, so the list stays empty until onSuccess sets the adapter, and
        // row clicks can only happen after that.
        getFriendsList()
        listView?.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            //仅处理状态为 -1 的申请
            if (mlist[position]!!.applyStatus == -1) {
                val intent = Intent()
                intent.setClass(mContext, NewFriendsInfoActivity::class.java)
                // The row's own id goes as "id", its userId as "friendId" and its friendId as
                // "userId".
                intent.putExtra("id", mlist[position]!!.id)
                intent.putExtra("friendId", mlist[position]!!.userId)
                intent.putExtra("userId", mlist[position]!!.friendId)
                startActivity(intent)
            }
        }
        //选择通讯录联系人
        findViewById<LinearLayout>(R.id.ll_phone_contact).setOnClickListener {
            //申请读取通讯录权限
            object : UsesPermission(this, Permission.READ_CONTACTS) {
                /**
                 * Runs only once READ_CONTACTS is granted; the contact list is not started when
                 * MyAppUtil.isDoubleClick returns true.
                 */
                override fun onTrue(lowerPermissions: ArrayList<String>) {
                    if (!MyAppUtil.isDoubleClick()) {
                        startActivity(Intent(mContext, LocalContactListActivity::class.java))
                    }
                }

                /**
                 * Both remaining callbacks are empty, so a denied permission has no visible effect
                 * on this screen.
                 */
                override fun onComplete(resolvePermissions: ArrayList<String>, lowerPermissions: ArrayList<String>, rejectFinalPermissions: ArrayList<String>, rejectPermissions: ArrayList<String>, invalidPermissions: ArrayList<String>) {}
                override fun onFalse(rejectFinalPermissions: ArrayList<String>, rejectPermissions: ArrayList<String>, invalidPermissions: ArrayList<String>) {}
            }
        }
    }

    //获取新朋友列表
    private fun getFriendsList() {
        val retrofitClient = RetrofitClient.get().retrofit.create(ApiService::class.java)
        val userId = SpUtil.getUserId()
        retrofitClient.getNewFriendsList(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseObserver<FriendsLsitBean?>() {
                    override fun onSuccess(list: FriendsLsitBean?) {
                        if (list != null) {
                            // Cleared and refilled in place, so the same list object serves every
                            // reload, including those triggered by event 105.
                            mlist.clear()
                            mlist.addAll(list.rows)
                            // Compares o2 against o1 on the stamps DateTimeUtils.dateToStamp gives
                            // for applyTime, so the order is descending and the newest request
                            // comes first.
                            mlist.sortWith { o1, o2 -> DateTimeUtils.dateToStamp(o2?.applyTime).compareTo(DateTimeUtils.dateToStamp(o1?.applyTime)) }
                            // One clock reading is used for every row, so all rows are bucketed
                            // against the same moment.
                            val timeInMillis = System.currentTimeMillis()
                            var threeDay = 0
                            var sevenDay = 0
                            var out7Day = 0
                            // Buckets by age in milliseconds: 259200000 is three days and
                            // 604800000 is seven. A request two days old (172800000) gets
                            // enabled=1, five days (432000000) gets 2, and ten days gets 3.
                            // Exactly seven days (604800000) already falls in bucket 3, and an
                            // applyTime later than now gives a negative gap, which lands in bucket
                            // 1.
                            for (i in mlist.indices) {
                                //计算时差
                                val timeBetween = timeInMillis - DateTimeUtils.dateToStamp(mlist[i]!!.applyTime)
                                //3天
                                if (timeBetween <= 259200000) {
                                    threeDay++
                                    mlist[i]!!.enabled=1
                                } else if (timeBetween in 259201..604799999) {
                                    sevenDay++
                                    mlist[i]!!.enabled=2
                                } else {
                                    out7Day++
                                    mlist[i]!!.enabled=3
                                }

                            }

                            // A new adapter is built on every load. The three counts are the sizes
                            // of the enabled=1, 2 and 3 groups, in that order.
                            mAdapter = NewFriendAdapter(mContext, mlist, threeDay, sevenDay, out7Day)
                            listView?.adapter = mAdapter
                        }
                    }
                })
    }

    /**
     * Copies friendNickName into pinYin for each row as it is; no conversion takes place here.
     */
    private fun setPinYin(list: ArrayList<FriendsLsitBean.RowsBean>) {
        for (i in list.indices) {
            list[i].pinYin = list[i].friendNickName
        }
    }

    /**
     * Sends acceptance status 1 for the given request. On a non-null result it sends RxBus code
     * 101, opens a single conversation using the row's userNickName, friendId and userHeadImgPath,
     * and closes this screen; a null result does nothing.
     */
    private fun applyAddFriend(bean: FriendsLsitBean.RowsBean) {
        val retrofitClient = RetrofitClient.get().retrofit.create(ApiService::class.java)
        retrofitClient.applyAddFriend(bean.id, bean.userId, bean.friendId, 1).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseObserver<Any>() {
                    override fun onSuccess(`object`: Any?) {
                        if (`object` != null) {
                            //发送 RxBus 事件 101
                            RxBus.getDefault().send(101)
                            //同意就可以开始聊天
                            val intent = ConversationActivity.buildConversationIntent(mContext, Conversation.ConversationType.Single, bean.userNickName, bean.friendId.toLong(), bean.userHeadImgPath)
                            startActivity(intent)
                            finish()
                        }
                    }
                })
    }

    /**
     * 接收 code 105 事件并刷新列表
     */
    @Subscribe(code = 105)
    fun onEvent() {
        // Reloads from the server; both the list contents and the adapter are replaced when the
        // call succeeds.
        getFriendsList()
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getDefault().unregister(this)
    }
}
