/*
 * Lets the user find people or groups to add and reach contacts from the device. Text typed in the
 * search box goes to a server lookup, and the results fill a list; tapping a row opens a group
 * screen, a friend screen or a non-friend screen. Other rows start a QR scan once camera
 * permission is granted, or read device contacts on a background thread after READ_CONTACTS is
 * granted, then post to a main-thread handler that opens a bottom dialog of phone or email
 * contacts. mlist holds the shown results and contactsPhone caches the contacts that both the
 * phone and email paths use.
 */
package com.valsalio.didi.main.contact

import android.Manifest
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.main.im.FriendsInfoActivity
import com.valsalio.didi.main.im.NewFriendsInfoActivity
import com.valsalio.didi.main.im.groupchat.GroupChatDetailActivity
import com.valsalio.didi.model.MyContactBean
import com.valsalio.didi.model.SearchFriendBean
import com.valsalio.didi.permission.Permission
import com.valsalio.didi.permission.UsesPermission
import com.valsalio.didi.utils.AddFriendBottomDialog
import com.valsalio.didi.utils.ContactUtils
import com.valsalio.didi.utils.GetQRtypeUtils
import com.valsalio.didi.utils.MyAppUtil
import com.valsalio.didi.utils.MyToast
import com.valsalio.didi.utils.SpUtil
import com.valsalio.didi.utils.ToastUtil
import com.valsalio.didi.view.itemOnClickListener
import com.luck.picture.lib.permissions.RxPermissions
import com.uuzuche.lib_zxing.activity.CaptureActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 加好友 activty
 */
class SearchAddFriendsActivity : BaseActivity(), View.OnClickListener {

    /**
     * Backs the result list. It is cleared before each search and after any row tap, and the query
     * callback appends to it, so it only holds rows from the latest search.
     */
    private val mlist = ArrayList<SearchFriendBean>()
    /**
     * Created in initView, but attached to the ListView only when a query returns at least one
     * row.
     */
    private var mAdapter: SearchAddFriendAdapter? = null


    override fun getLayoutResId(): Int {
        return R.layout.activity_search_add_friend
    }

    /**
     * Sets up the toolbar, invite-code label and search box. It routes the submit button and the
     * four entry rows to this activity's onClick, then handles taps on result rows.
     */
    override fun initView() {
        initToolbar(false, R.string.add_friend, R.drawable.ic_back)
        val tvCode = findViewById<TextView>(R.id.tv_invite_code)
        // Shows the stored invite code after a localized prefix string.
        tvCode.text = getResourcesString(R.string.contact_pass) + SpUtil.getInviteCode()
        val etSearch = findViewById<EditText>(R.id.et_msg_search)
        // Hides ll_search the first time the search box gains focus; nothing here shows it again.
        etSearch.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                val llSearch = findViewById<LinearLayout>(R.id.ll_search)
                llSearch.visibility = View.GONE
            }
        }
        val tvSearch = findViewById<TextView>(R.id.tv_msg_commit)
        tvSearch.setOnClickListener(this)
        val llScan = findViewById<LinearLayout>(R.id.ll_search_scan)
        llScan.setOnClickListener(this)
        val llLink = findViewById<LinearLayout>(R.id.ll_search_link)
        llLink.setOnClickListener(this)
        val llMsg = findViewById<LinearLayout>(R.id.ll_search_message)
        llMsg.setOnClickListener(this)
        val llEmail = findViewById<LinearLayout>(R.id.ll_search_email)
        llEmail.setOnClickListener(this)

        mAdapter = SearchAddFriendAdapter(mContext, mlist)
        val listview = findViewById<ListView>(R.id.listview)
        // Picks a screen from the tapped bean. An empty userNickName means a group row; otherwise
        // isFriend chooses between the two friend detail screens. The same id goes under several
        // extra keys so each target can read the key it expects.
        listview?.setOnItemClickListener { adapterView, view, i, l ->
            val friendBean = mlist[i]
            if (TextUtils.isEmpty(friendBean.userNickName)) {
                //群组信息
                val intent = Intent(mContext, GroupChatDetailActivity::class.java)
                intent.putExtra("groupId", friendBean.id)
                intent.putExtra("groupCode", friendBean.groupCode)
                startActivity(intent)
            } else {
                if (friendBean.isFriend) {
                    val intent = Intent(mContext, NewFriendsInfoActivity::class.java)
                    intent.putExtra("id", friendBean.id)
                    intent.putExtra("friendId", friendBean.id)
                    intent.putExtra("userId", friendBean.id)
                    startActivity(intent)
                } else {
                    val intent = Intent(mContext, FriendsInfoActivity::class.java)
                    intent.putExtra("friendId", friendBean.id)
                    intent.putExtra("id", friendBean.id)
                    intent.putExtra("userId", friendBean.id)
                    intent.putExtra("groupId", friendBean.id)
                    startActivity(intent)
                }
            }
            // Resets the box and results after navigating, so coming back shows an empty list.
            etSearch.setText("")
            mlist.clear()
            mAdapter?.notifyDataSetChanged()
        }
    }

    //查询是否有用户名
    private fun queryFriends(friendName: String) {
        // Builds the service from the shared Retrofit client on each call. The request runs on the
        // IO scheduler and the result arrives on the main thread, so onSuccess can touch views
        // directly.
        val apiService = RetrofitClient.get().retrofit.create(ApiService::class.java)
        apiService.queryByCode(friendName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseObserver<ArrayList<SearchFriendBean>>() {

                    override fun onSuccess(data: ArrayList<SearchFriendBean>?) {

                        // A null or empty result leaves the list as onClick cleared it; the
                        // loading dialog is dismissed in both cases.
                        if (data != null && data.isNotEmpty()) {
                            mlist.addAll(data)
                            val listview = findViewById<ListView>(R.id.listview)
                            // The adapter is set here rather than in initView, so the list has no
                            // adapter until the first non-empty result.
                            listview.adapter = mAdapter
                            mAdapter?.notifyDataSetChanged()
                        }
                        dismissLoadingDialog()
                    }


                })
    }

    //查询是否有群组
    private fun queryGroupByPara(friendName: String) {
        val apiService = RetrofitClient.get().retrofit.create(ApiService::class.java)
        apiService.queryGroupByPara(friendName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseObserver<ArrayList<SearchFriendBean>>() {

                    override fun onSuccess(data: ArrayList<SearchFriendBean>?) {

                        if (data != null && data.isNotEmpty()) {
                            mlist.addAll(data)
                            val listview = findViewById<ListView>(R.id.listview)
                            listview.adapter = mAdapter
                            mAdapter?.notifyDataSetChanged()
                        }
                        dismissLoadingDialog()
                    }


                })
    }

    /**
     * Dispatches on the clicked view's id; a null view gives a null id, which matches no branch.
     */
    override fun onClick(view: View?) {
        val id = view?.id
        when (id) {
            R.id.tv_msg_commit -> {
                // isDoubleClick stops fast repeated taps from sending several searches.
                if (!MyAppUtil.isDoubleClick()) {
                    val etSearch = findViewById<EditText>(R.id.et_msg_search)
                    val friendName = etSearch.text.toString().trim()
                    // The text is trimmed, so input made only of spaces counts as empty and just
                    // shows a hint toast.
                    if (TextUtils.isEmpty(friendName)) {
                        ToastUtil.show(mContext, getResourcesString(R.string.create_group_tips))
                    } else {
                        // Old rows are cleared before the request so results from the previous
                        // search are not mixed with the new ones.
                        showLoadingDialog()
                        mlist.clear()
                        mAdapter?.notifyDataSetChanged()
                        queryFriends(friendName)
                    }
                }
            }
            R.id.ll_search_scan -> {
                checkPermisson()
            }
            R.id.ll_search_link -> {
                ToastUtil.showToast("分享链接")
            }
            R.id.ll_search_message -> {
                //获取联系人列表：
                RxPermissions(this).requestEach(Manifest.permission.READ_CONTACTS)
                        .subscribe { permission ->
                            //Granted是否有权限
                            if (permission.granted) {
                                // The loading dialog stays up until the handler receives
                                // MESSAGE_IPHONE and dismisses it.
                                showLoadingDialog()
                                //开线程取手机存储的所有联系人
                                val thread: Thread = object : Thread() {
                                    override fun run() {
                                        // Reading the contact store happens off the main thread.
                                        // The list is loaded once and reused by later taps and by
                                        // the email path.
                                        if (contactsPhone.isEmpty()) {
                                            contactsPhone = ContactUtils.getAllContacts(mContext)
                                        }
                                        // Views cannot be touched from this thread, so it only
                                        // posts a message; the handler builds the dialog on the
                                        // main thread.
                                        handler.sendEmptyMessage(MESSAGE_IPHONE)
                                    }
                                }
                                thread.start()
                            } else {
                                MyToast.showToast(R.string.refuse)
                            }
                        }
            }
            R.id.ll_search_email -> {
                //        获取邮箱联系人
                RxPermissions(this).requestEach(Manifest.permission.READ_CONTACTS)
                        .subscribe { permission ->
                            //Granted是否有权限
                            if (permission.granted) {
                                showLoadingDialog()
                                //开线程取手机存储的所有联系人
                                val thread: Thread = object : Thread() {
                                    override fun run() {
                                        // Uses the same cache check as the phone path. The full
                                        // list is kept here, and the email filter is applied later
                                        // in the handler.
                                        if (contactsPhone.isEmpty()) {
                                            contactsPhone = ContactUtils.getAllContacts(mContext)
                                        }
                                        handler.sendEmptyMessage(MESSAGE_EMAIL)
                                    }
                                }
                                thread.start()
                            } else {
                                MyToast.showToast(R.string.refuse)

                            }
                        }
            }
        }
    }

    //扫一扫的权限请求
    private fun checkPermisson() {
        // The UsesPermission object is created only for its side effect. onTrue starts the scanner
        // with request code 30, which onActivityResult checks for.
        object : UsesPermission(this, Permission.CAMERA) {
            override fun onComplete(resolvePermissions: ArrayList<String>, lowerPermissions: ArrayList<String>, rejectFinalPermissions: ArrayList<String>, rejectPermissions: ArrayList<String>, invalidPermissions: ArrayList<String>) {

            }

            override fun onTrue(lowerPermissions: ArrayList<String>) {
                val intent = Intent(mContext, CaptureActivity::class.java)
                startActivityForResult(intent, 30)
            }

            override fun onFalse(rejectFinalPermissions: ArrayList<String>, rejectPermissions: ArrayList<String>, invalidPermissions: ArrayList<String>) {
            }
        }
    }

    /**
     * resultCode 700 is tested before the request code, so any child screen returning 700 makes
     * this activity recreate itself. Otherwise only scanner results (code 30) that carry data are
     * read.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 700) {
            recreate()
        } else if (requestCode == 30 && data != null) {
            val bundle = data.extras ?: return
            // result_type 1 carries the decoded text in result_string, which GetQRtypeUtils uses
            // to decide what to open; 2 means decoding failed; any other value does nothing.
            if (bundle.getInt("result_type") == 1) {
                val result = bundle.getString("result_string")
                GetQRtypeUtils.getQRtype(result, mContext)
            } else if (bundle.getInt("result_type") == 2) {
                ToastUtil.showToast("解析二维码失败")
            }
        }
    }

    /**
     * Contact cache written by the worker thread and read by the handler. Because it starts empty,
     * a device with no contacts is read again on every tap.
     */
    var contactsPhone: ArrayList<MyContactBean> = ArrayList()

    /**
     * Message codes that tell the handler which path sent the message; they must differ from each
     * other.
     */
    val MESSAGE_IPHONE = 1000
    val MESSAGE_EMAIL = 10001

    //用handler更新ui.
    val handler: Handler = object : Handler() {
        // The no-argument Handler uses the looper of the thread that builds the activity, so this
        // runs on the main thread and can dismiss dialogs and show new ones.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val what: Int = msg.what

            if (what == MESSAGE_IPHONE) {  //手机联系人的处理
                dismissLoadingDialog()
                // Mode 0 lists every cached contact for adding by phone number.
                AddFriendBottomDialog.AddFriendBottomDialog(mContext, 0, contactsPhone,  //通过手机号添加好友
                        PhoneContactClickListener(this))
            } else if (what == MESSAGE_EMAIL) {  //邮箱联系人的处理
                dismissLoadingDialog()

                // Mode 1 shows only contacts whose emails field is non-empty. For example, 10
                // contacts with 3 email entries give a 3-row dialog, and tap index i refers to
                // this filtered list, not to contactsPhone.
                val list = ArrayList<MyContactBean>()
                for (item in contactsPhone) {
                    if (!TextUtils.isEmpty(item.emails)) {
                        list.add(item)
                    }
                }
                AddFriendBottomDialog.AddFriendBottomDialog(mContext, 1, list,
                        itemOnClickListener { i ->
                            list[i].isSelect = !list[i].isSelect
                            AddFriendBottomDialog.setNotifyData(list)

                        })
            }
        }
    }

    //处理Item点击的事件
    private class PhoneContactClickListener  //构造,传入handler:
    internal constructor(private val handler: Handler) : itemOnClickListener {

        override fun onClick(i: Int) {

        }
    }
}
