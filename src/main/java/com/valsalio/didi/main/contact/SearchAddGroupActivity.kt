/*
 * Lets the user search for groups by a typed term, open the invite screen, or scan a QR code with
 * the camera, and lists search results that can be opened. Tapping commit with a non-empty term
 * clears mlist, shows a loading dialog and calls queryGroupByPara. A non-empty reply is appended
 * to mlist, mAdapter is attached to the list view, and the dialog is dismissed. Tapping a result
 * opens a user or group screen, then empties both the search box and mlist. Scanning first asks
 * for camera permission, then starts CaptureActivity with request code 30, and onActivityResult
 * hands a decoded string to GetQRtypeUtils.
 */
package com.valsalio.didi.main.contact

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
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
import com.valsalio.didi.main.im.groupchat.EnterGroupChatActivity
import com.valsalio.didi.main.im.groupchat.GroupChatDetailActivity
import com.valsalio.didi.model.SearchFriendBean
import com.valsalio.didi.permission.Permission
import com.valsalio.didi.permission.UsesPermission
import com.valsalio.didi.utils.GetQRtypeUtils
import com.valsalio.didi.utils.MyAppUtil
import com.valsalio.didi.utils.ToastUtil
import com.uuzuche.lib_zxing.activity.CaptureActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SearchAddGroupActivity : BaseActivity(), View.OnClickListener {

    /**
     * Result rows, read by position in the row click handler, so they must stay in step with what
     * mAdapter shows; that is why each change to this list is followed by notifyDataSetChanged.
     */
    private val mlist: ArrayList<SearchFriendBean> = ArrayList()
    /**
     * Created in initView, but set on the list view only when a search returns a non-empty reply,
     * so the list shows nothing until then.
     */
    private var mAdapter: SearchAddFriendAdapter? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_search_add_group
    }

    override fun initView() {
        initToolbar(false, R.string.add_into_group, R.drawable.ic_back)

        // Hides the ll_search row as soon as the box gains focus; losing focus does not show it
        // again.
        findViewById<EditText>(R.id.et_msg_search).onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                //获取焦点时隐藏 ll_search
                findViewById<LinearLayout>(R.id.ll_search).visibility = View.GONE
            }
        }

        findViewById<TextView>(R.id.tv_msg_commit).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_search_group_invite).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_search_group_scan).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_search_group_find).setOnClickListener(this)

        mAdapter = SearchAddFriendAdapter(mContext, mlist)
        // The target screen is chosen by userNickName. A non-empty nickname marks a user row,
        // which opens NewFriendsInfoActivity when isFriend is true and FriendsInfoActivity
        // otherwise. An empty or null nickname marks a group row, which opens
        // GroupChatDetailActivity with its id and groupCode.
        findViewById<ListView>(R.id.listview)?.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            val bean = mlist[position]
            if (!TextUtils.isEmpty(bean.userNickName)) {
                if (bean.isFriend) {
                    val data = Intent(mContext, NewFriendsInfoActivity::class.java)
                    data.putExtra("id", bean.id)
                    data.putExtra("friendId", bean.id)
                    data.putExtra("userId", bean.id)
                    startActivity(data)
                } else {
                    val data = Intent(mContext, FriendsInfoActivity::class.java)
                    data.putExtra("friendId", bean.id)
                    data.putExtra("id", bean.id)
                    data.putExtra("userId", bean.id)
                    data.putExtra("groupId", bean.id)
                    startActivity(data)
                }
            } else {
                val data = Intent(mContext, GroupChatDetailActivity::class.java)
                data.putExtra("groupId", bean.id)
                data.putExtra("groupCode", bean.groupCode)
                startActivity(data)
            }
            // After every tap the box and the results are emptied, so returning to this screen
            // shows a blank search rather than the previous rows.
            findViewById<EditText>(R.id.et_msg_search).setText("")
            mlist.clear()
            mAdapter?.notifyDataSetChanged()
        }
    }

    //查询用户信息 queryByCode
    private fun queryFriends(friendName: String) {
        RetrofitClient.get().retrofit.create(ApiService::class.java)
                .queryByCode(friendName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseObserver<ArrayList<SearchFriendBean>>() {
                    // Appends rather than replaces, so callers clear mlist first; a null or empty
                    // reply leaves the list as it was. The loading dialog is dismissed on every
                    // success, whether or not it brought rows.
                    override fun onSuccess(data: ArrayList<SearchFriendBean>?) {
                        if (data != null && data.size != 0) {
                            mlist.addAll(data)
                            val mListView = findViewById<ListView>(R.id.listview)
                            mListView.adapter = mAdapter
                            mAdapter?.notifyDataSetChanged()
                        }
                        dismissLoadingDialog()
                    }
                })
    }

    //按参数查询群 queryGroupByPara
    private fun queryGroupByPara(params: String) {
        RetrofitClient.get().retrofit.create(ApiService::class.java)
                .queryGroupByPara(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseObserver<ArrayList<SearchFriendBean>>() {
                    // Same handling as queryFriends: rows are appended to whatever mlist holds,
                    // and the adapter is attached again each time rows arrive.
                    override fun onSuccess(data: ArrayList<SearchFriendBean>?) {
                        if (data != null && data.size != 0) {
                            mlist.addAll(data)
                            val mListView = findViewById<ListView>(R.id.listview)
                            mListView.adapter = mAdapter
                            mAdapter?.notifyDataSetChanged()
                        }
                        dismissLoadingDialog()
                    }
                })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_msg_commit -> {
                // Returns early when MyAppUtil.isDoubleClick() reports a repeat tap, so one tap
                // sends at most one query.
                if (MyAppUtil.isDoubleClick()) {
                    return
                }
                val text = findViewById<EditText>(R.id.et_msg_search).text
                // Trimming means a term of only spaces counts as empty and leads only to the
                // create_group_tips toast.
                val s = text.trim().toString()
                if (TextUtils.isEmpty(s)) {
                    ToastUtil.show(mContext, getResourcesString(R.string.create_group_tips))
                } else {
                    showLoadingDialog()
                    // Old rows are cleared, and shown as cleared, before the request, because the
                    // success callback only appends.
                    mlist.clear()
                    mAdapter?.notifyDataSetChanged()
                    queryGroupByPara(s)
                }
            }
            R.id.ll_search_group_invite -> {
                startActivity(Intent(mContext, EnterGroupChatActivity::class.java))
            }
            R.id.ll_search_group_scan -> {
                checkPermisson()
            }
            R.id.ll_search_group_find -> {
                ToastUtil.showToast("发现群聊")
            }
        }
    }

    private fun checkPermisson() {
        object : UsesPermission(this@SearchAddGroupActivity, Permission.CAMERA) {

            override fun onTrue(lowerPermissions: ArrayList<String>) {
                // Request code 30 routes the scan result to onActivityResult. The refusal
                // callbacks are empty, so a denied permission leaves the screen unchanged.
                startActivityForResult(Intent(mContext, CaptureActivity::class.java), 30)
            }

            override fun onFalse(rejectFinalPermissions: ArrayList<String>, rejectPermissions: ArrayList<String>, invalidPermissions: ArrayList<String>) {

            }

            override fun onComplete(resolvePermissions: ArrayList<String>, lowerPermissions: ArrayList<String>, rejectFinalPermissions: ArrayList<String>, rejectPermissions: ArrayList<String>, invalidPermissions: ArrayList<String>) {
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A resultCode of 700 from any request rebuilds the activity and skips the scan handling
        // below.
        if (resultCode == 700) {
            recreate()
            return
        }
        if (requestCode == 30 && data != null) {
            val bundle = data.extras ?: return
            // result_type 1 carries the decoded text in result_string, which is passed to
            // GetQRtypeUtils; type 2 shows a parse-failure toast. Other values, and a result with
            // no extras bundle, are ignored.
            if (bundle.getInt("result_type") == 1) {
                val result = bundle.getString("result_string")
                GetQRtypeUtils.getQRtype(result, mContext)
            } else if (bundle.getInt("result_type") == 2) {
                ToastUtil.showToast("解析二维码失败")
            }
        }
    }
}
