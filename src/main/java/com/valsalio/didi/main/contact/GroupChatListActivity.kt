/*
 * Loads the groups the user owns, manages and has joined from the server, and shows them in one
 * list. It also saves them locally through LitePal and opens a conversation when a row is tapped.
 * initView registers for EventBus and starts the first load, and onDestroy unregisters, so the two
 * calls always come as a pair. getAllGroupList flattens the three server lists into mlist in that
 * order, tags each entry, saves it and builds a new adapter. The title-bar popup starts other
 * screens, and scan results come back through onActivityResult under request code 30.
 */
package com.valsalio.didi.main.contact

import android.annotation.SuppressLint
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView

import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.db.GroupChatDB
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.main.im.ConversationActivity
import com.valsalio.didi.main.im.adapter.MenuAdapter
import com.valsalio.didi.main.im.groupchat.CreateGroupChatActivity
import com.valsalio.didi.model.Conversation
import com.valsalio.didi.model.EventBusBean
import com.valsalio.didi.model.GroupChatListBean
import com.valsalio.didi.permission.Permission
import com.valsalio.didi.permission.UsesPermission
import com.valsalio.didi.utils.EventBusUtil
import com.valsalio.didi.utils.GetQRtypeUtils
import com.valsalio.didi.utils.ToastUtil
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.uuzuche.lib_zxing.activity.CaptureActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.litepal.LitePal

class GroupChatListActivity : BaseActivity() {

    private var mAdapter: GroupChatAdapter? = null
    /**
     * Holds owned, then managed, then joined groups, so a ListView position indexes straight into
     * this list.
     */
    private val mlist = ArrayList<GroupChatListBean.ChatListBean>()

    @SuppressLint("CheckResult")
    override fun initView() {
        initToolbar(false, R.string.group_chat_list, R.drawable.ic_back)

        findViewById<ImageView>(R.id.iv_title_right).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_title_right).setImageResource(R.drawable.ic_add_black_24dp)
        EventBusUtil.register(this)

        findViewById<TextView>(R.id.tv_msg_search).setOnClickListener {
            startActivity(Intent(mContext, GroupChatSearchListActivity::class.java))
        }

        findViewById<ImageView>(R.id.iv_title_right).setOnClickListener {
            showPop()
        }

        findViewById<ListView>(R.id.listview).setOnItemClickListener { parent, view, i, l ->
            val db = mlist[i]
            // The position is valid because the adapter was built from mlist, and a reload
            // replaces both together.
            startActivity(ConversationActivity.buildConversationIntent(this, Conversation.ConversationType.Group, db.groupName, db.id.toLong(), db.groupAvatar))
        }

        showLoadingDialog()
        // Only this first load shows the loading dialog; reloads from onUpdateList call
        // getAllGroupList directly.
        getAllGroupList()
    }

    @SuppressLint("CheckResult")
    private fun getAllGroupList() {
        RetrofitClient.get()
                .retrofit
                .create(ApiService::class.java)
                .getGroupList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseObserver<GroupChatListBean>() {

                    override fun onSuccess(data: GroupChatListBean?) {
                        dismissLoadingDialog()
                        // A null body leaves the previous list and adapter on screen, though the
                        // dialog has already been dismissed.
                        if (data != null) {
                            mlist.clear()

                            var mList1 = ArrayList<GroupChatListBean.ChatListBean>()

                            var mList2 = ArrayList<GroupChatListBean.ChatListBean>()

                            var mList3 = ArrayList<GroupChatListBean.ChatListBean>()

                            // Each count stays 0 when its server list is null or empty, so the
                            // adapter still gets all three section sizes.
                            var index1 = 0
                            var index2 = 0
                            var index3 = 0

                            //群主
                            if (data.ownerList != null && data.ownerList.size > 0) {
                                index1 = data.ownerList.size
                                mList1 = getList(data.ownerList, 1)
                            }
                            //管理员
                            if (data.manageList != null && data.manageList.size > 0) {
                                index2 = data.manageList.size
                                mList2 = getList(data.manageList, 2)
                            }

                            //成员
                            if (data.joinList != null && data.joinList.size > 0) {
                                index3 = data.joinList.size
                                mList3 = getList(data.joinList, 3)
                            }
                            // For example, 2 owned, 1 managed and 4 joined groups give 7 rows:
                            // owners at 0–1, the managed group at 2 and joined groups at 3–6, with
                            // counts 2, 1, 4.
                            mlist.addAll(mList1)
                            mlist.addAll(mList2)
                            mlist.addAll(mList3)

                            saveDbChatGroups(mlist)

                            // A new adapter is built on every successful load, not refreshed in
                            // place.
                            mAdapter = GroupChatAdapter(mContext, mlist, index1, index2, index3)
                            findViewById<ListView>(R.id.listview).adapter = mAdapter
                        }

                    }

                    override fun onError(e: Throwable) {
                        dismissLoadingDialog()
                        super.onError(e)
                    }

                })
    }

    /**
     * 保存到本地
     */
    private fun saveDbChatGroups(list: List<GroupChatListBean.ChatListBean>) {
        // saveOrUpdate keys rows on groupCode, so an entry whose code is already stored updates
        // that row and two entries with the same code end up as one row. Rows for groups missing
        // from this response are not removed.
        val size = list.size
        for (i in 0 until size) {
            val db = GroupChatDB()
            db.ids = list[i].id
            db.groupName = list[i].groupName
            db.groupStatus = list[i].groupStatus
            db.groupAvatar = list[i].groupAvatar
            db.groupCode = list[i].groupCode
            db.people = list[i].people

            db.saveOrUpdate("groupCode=?", db.groupCode)
        }

        // Logs the total GroupChatDB row count after saving, which GroupChatSearchListActivity
        // later searches.
        Log.d("===LitePal===", "=GroupChatDB===" + LitePal.findAll(GroupChatDB::class.java).size)
    }

    /**
     * 根据类型获取集合
     */
    private fun getList(list: List<GroupChatListBean.ChatListBean>, tag: Int): ArrayList<GroupChatListBean.ChatListBean> {
        // Sets tag on the caller's bean objects in place, then copies references into a new list.
        // For example, tag 2 marks every managed entry.
        val list1 = ArrayList<GroupChatListBean.ChatListBean>()
        val size = list.size
        for (i in 0 until size) {
            list[i].tag = tag
            list1.add(list[i])
        }
        return list1
    }

    private fun showPop() {

        val adapter = MenuAdapter()

        // The variable is declared before the listener so the lambda can dismiss the popup after
        // it is assigned below.
        var mNormalPopup: QMUIPopup? = null
        val onItemClickListener = AdapterView.OnItemClickListener { _, _, i, _ ->
            MenuClick(i)
            mNormalPopup?.dismiss()
        }

        // The popup is 160 dp wide by 300 dp high and is shown under the title-bar icon.
        mNormalPopup = QMUIPopups.listPopup(mContext,
                QMUIDisplayHelper.dp2px(this@GroupChatListActivity, 160),
                QMUIDisplayHelper.dp2px(this@GroupChatListActivity, 300),
                adapter,
                onItemClickListener)
                .shadow(true)
                .preferredDirection(0)
                .animStyle(0)
                .offsetYIfTop(QMUIDisplayHelper.dp2px(mContext, 5))
                .onDismiss(PopupWindow.OnDismissListener { })

        mNormalPopup!!.show(findViewById<ImageView>(R.id.iv_title_right))

    }

    private fun MenuClick(i: Int) {
        // The popup's row position picks the screen, and any position other than 0–3 does nothing.
        when (i) {
            0 -> {
                startActivity(Intent(mContext, SearchAddFriendsActivity::class.java))
            }
            1 -> {
                startActivity(Intent(mContext, CreateGroupChatActivity::class.java))
            }
            2 -> {
                startActivity(Intent(mContext, SearchAddGroupActivity::class.java))
            }
            3 -> {
                checkPermisson()
            }
        }
    }

    private fun checkPermisson() {
        object : UsesPermission(this@GroupChatListActivity, Permission.CAMERA) {
            /**
             * Only a granted camera permission acts; a denial falls into the empty callbacks and
             * does nothing.
             */
            override fun onTrue(lowerPermissions: ArrayList<String>) {
                //扫一扫
                startActivityForResult(Intent(mContext, CaptureActivity::class.java), 30)
            }

            override fun onFalse(rejectFinalPermissions: ArrayList<String>, rejectPermissions: ArrayList<String>, invalidPermissions: ArrayList<String>) {

            }

            override fun onComplete(resolvePermissions: ArrayList<String>, lowerPermissions: ArrayList<String>, rejectFinalPermissions: ArrayList<String>, rejectPermissions: ArrayList<String>, invalidPermissions: ArrayList<String>) {

            }

        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_group_chat_list
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result code 700 is checked before the request code, so any child activity that returns
        // it recreates this screen.
        if (resultCode == 700) {
            recreate()
        } else {
            if (requestCode == 30 && data != null) {
                val bundle = data.extras
                if (bundle != null) {
                    // result_type 1 hands the decoded text to GetQRtypeUtils, 2 shows a failure
                    // toast, and any other value is ignored.
                    if (bundle.getInt("result_type") == 1) {
                        val result = bundle.getString("result_string")
                        GetQRtypeUtils.getQRtype(result, mContext)
                    } else if (bundle.getInt("result_type") == 2) {
                        ToastUtil.showToast("解析二维码失败")
                    }
                }
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateList(message: EventBusBean) {
        // Codes 104 and 103 both reload the list, and any other code is ignored.
        if (message.code == 104) {
            getAllGroupList()
        } else if (message.code == 103) {
            getAllGroupList()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }

}
