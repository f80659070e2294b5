/*
 * Lets the user pick friends to invite into an existing group chat. initView wires up the title's
 * finish button, the search entry and the letter index bar, then shows a loading dialog and
 * fetches the friend list. The fetch callback filters and sorts that list, marks friends already
 * in the group, and binds it to the list view. Tapping a row toggles that friend's selection and
 * keeps mAddList in step. Pressing finish posts mAddList as JSON through batchInviteAddGroup,
 * which on success posts an EventBus event and closes the screen.
 */
package com.valsalio.didi.main.im.groupchat

import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.AdapterView

import androidx.core.content.ContextCompat

import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.main.contact.GroupChatAddFriendsSearchListActivity
import com.valsalio.didi.main.im.message.ChatManager
import com.valsalio.didi.model.AddFriendGroupBean
import com.valsalio.didi.model.EventBusBean
import com.valsalio.didi.model.FriendsLsitBean
import com.valsalio.didi.model.GroupMembersBean
import com.valsalio.didi.utils.QMUIDialogUtil
import com.valsalio.didi.utils.SpUtil
import com.valsalio.didi.utils.ToastUtil
import com.valsalio.didi.view.MyQuickIndexBar
import com.google.gson.Gson
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Collections

import kotlinx.android.synthetic.main.activity_group_chat_add_friends.*

import okhttp3.MediaType
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus

class GroupChatAddContactFriendsActivity : BaseActivity() {
    internal var mAdapter: GroupChatAddFriendsAdapter? = null
    /**
     * Holds the fetched friends. After a successful fetch, matchGroupMembers refers to this same
     * list object, so positions in the adapter and in this list match.
     */
    internal val mFriendsList = ArrayList<FriendsLsitBean.RowsBean>()
    /**
     * Pending invitations, one per selected row, each pairing a friendId with groupId. It is
     * serialized as the request body when finish is pressed.
     */
    internal val mAddList = ArrayList<AddFriendGroupBean>()

    var groupId = ""
    var groupMembers = ArrayList<GroupMembersBean>()

    /**
     * Starts empty and is replaced by the filtered, sorted friend list. It is also handed to the
     * search screen, so it stays empty if search is opened before the fetch returns.
     */
    var matchGroupMembers = ArrayList<FriendsLsitBean.RowsBean>()
    override fun getLayoutResId(): Int {
        return R.layout.activity_group_chat_add_friends
    }

    /**
     * Created in initView and dismissed both after the invite call returns and in onDestroy.
     */
    private lateinit var dialog: QMUITipDialog
    override fun initView() {
        dialog = QMUIDialogUtil.getTipLoading(this,
            mContext.resources.getString(R.string.loading_tips))
        groupId = intent.getStringExtra("groupId") ?: ""
        groupMembers = intent.getSerializableExtra("groupMembers") as ArrayList<GroupMembersBean>
        initToolbar(false, R.string.select_mobile_contacts, R.drawable.ic_back)
        tv_title_right.visibility = View.VISIBLE
        tv_title_right.setText(R.string.finish)
        tv_title_right.setTextColor(ContextCompat.getColor(this, R.color.btn_login_blue))
        tv_title_right.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // An empty selection is rejected locally, so no request is ever sent with an empty
                // array.
                if (mAddList.size == 0) {
                    ToastUtil.showToast(mContext.resources.getString(R.string.add_contact_people_tips))
                } else {
                    var json = Gson().toJson(mAddList)
                    var body =
                        RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
                    dialog.show()
                    batchInviteAddGroup(body)
                }
            }
        })


        tv_search.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The search screen receives the current group data and selection flags, and this
                // screen finishes itself, so picking continues there.
                var intent = Intent(mContext, GroupChatAddFriendsSearchListActivity::class.java)
                intent.putExtra("groupId", groupId)
                intent.putExtra("groupMembers", groupMembers)
                intent.putExtra("matchGroupMembers", matchGroupMembers)

                startActivity(intent)
                finish()
            }
        })
        my_quick_index_bar.setOnTouchIndexListener(object : MyQuickIndexBar.onTouchIndexListener {
            override fun onTouchIndex(word: String) {
                // Scans the list from the top for the first friend whose firstLetter equals the
                // touched letter, ignoring case. Because the list is sorted, that row starts the
                // letter's block. If no friend matches, the list does not scroll.
                var i = 0
                while (i < mFriendsList.size) {
                    val bean = mFriendsList.get(i)
                    if (word.equals(bean.firstLetter, true)) {
                        listview!!.setSelection(i)
                        break
                    }
                    i++
                }

                showCurrentWord(word)
            }

        })
        tv_text.visibility = View.GONE
        showLoadingDialog()
        getFriendsList()
    }

    private var isScale = false
    private val handler = Handler()
    /**
     * Shows the touched letter and hides it 500 ms after the last touch. For touches at 0 ms and
     * 300 ms, the first pending hide is cancelled, so the letter disappears at 800 ms. isScale
     * makes only the first touch in a burst change visibility.
     */
    private fun showCurrentWord(word: String) {
        tv_text.text = word
        if (!isScale) {
            isScale = true
            tv_text.visibility = View.VISIBLE
        }
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(object : Runnable {
            override fun run() {
                tv_text.visibility = View.GONE
                isScale = false
            }

        }, 500)
    }

    private fun getFriendsList() {
        val apiService = RetrofitClient.get().retrofit.create(ApiService::class.java)

        // The stored user id is what gets passed as the token argument.
        var token = SpUtil.getUserId()
        apiService.getFriendsList(token)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<FriendsLsitBean>() {
                override fun onSuccess(data: FriendsLsitBean?) {
                    dismissLoadingDialog()
                    if (data==null){
                        return
                    }
                    // Only a response with pageNo 1 rebuilds the list. Any other page is dropped
                    // after the loading dialog closes.
                    if (data!!.pageNo == 1) {
                        mFriendsList.clear()
                        mFriendsList.addAll(data.rows)



                        // Removes only the first friend whose id matches the superAdmin value. The
                        // break right after remove stops the for-each before its iterator runs
                        // again, which avoids a ConcurrentModificationException.
                        for (item in mFriendsList) {
                            if (item.friendId == ChatManager.Instance().superAdmin.toString()) {
                                mFriendsList.remove(item)
                                break
                            }
                        }



                        // Order matters here. Filtering comes first, pinyin must be set before
                        // sorting, and group matching runs on the final order the adapter shows.
                        removeDiDi(mFriendsList)
                        setPinYin(mFriendsList)
                        Collections.sort(mFriendsList)

                        matchGroupMembers = matchGroupMembers(mFriendsList, groupMembers)

                        mAdapter = GroupChatAddFriendsAdapter(mContext, matchGroupMembers)
                        listview?.adapter = mAdapter
                        listview.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                            override fun onItemClick(
                                parent: AdapterView<*>?,
                                view: View?,
                                position: Int,
                                id: Long
                            ) {
                                // Selecting a row appends its invitation. Deselecting removes
                                // entries with that friendId from mAddList. The range is fixed at
                                // the starting size, so the i < mAddList.size check keeps each
                                // index valid as the list shrinks.
                                if (matchGroupMembers.get(position).isSelect) {
                                    matchGroupMembers.get(position).isSelect = false
                                    for (i in 0 until mAddList.size) {
                                        if (i<mAddList.size && mAddList.get(i).userId == matchGroupMembers.get(
                                                position
                                            ).friendId
                                        ) {
                                            mAddList.removeAt(i)
                                        }
                                    }
                                } else {
                                    matchGroupMembers.get(position).isSelect = true
                                    mAddList.add(
                                        AddFriendGroupBean(
                                            matchGroupMembers[position].friendId
                                            , groupId
                                        )
                                    )
                                }
                                // Redraws every row so the changed isSelect flag shows.
                                mAdapter?.notifyDataSetChanged()
                            }
                        })
                    }
                }
            })

    }

    /**
     * Fills each friend's pinyin from friendNickName. The sort that follows relies on it.
     */
    internal fun setPinYin(mFriendsList: java.util.ArrayList<FriendsLsitBean.RowsBean>) {
        for (i in 0 until mFriendsList.size) {
            mFriendsList.get(i).setPinYin(mFriendsList.get(i).friendNickName)
        }
    }

    /**
     * Removes at most one entry: the first friend with friendType 6.
     */
    internal fun removeDiDi(mFriendsList: java.util.ArrayList<FriendsLsitBean.RowsBean>) {
        var delete = -1;
        for (i in 0 until mFriendsList.size) {
            if (mFriendsList.get(i).friendType == 6) {
                delete = i
                break
            }
        }
        if (delete != -1) {
            mFriendsList.removeAt(delete)
        }
    }

    private fun batchInviteAddGroup(body: RequestBody) {
        RetrofitClient.get()
            .retrofit
            .create(ApiService::class.java)
            .batchInviteAddGroup(body)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<Any?>() {
                // On success, the screen shows a toast, closes the dialog, posts EventBusBean(100)
                // for any subscribers, and closes.
                override fun onSuccess(data: Any?) {
                    ToastUtil.showToast(mContext.resources.getString(R.string.add_success))
                    QMUIDialogUtil.tipDialogDismiss(dialog)
                    EventBus.getDefault().post(EventBusBean(100))
                    finish()
                }

                // On failure, the screen stays open with the selection unchanged, so finish can be
                // pressed again.
                override fun onError(e: Throwable) {
                    ToastUtil.showToast(e.message.toString())
                    QMUIDialogUtil.tipDialogDismiss(dialog)
                }
            })
    }

    override fun onDestroy() {
        // Closes the tip dialog if it is still showing when the activity is torn down.
        QMUIDialogUtil.tipDialogDismiss(dialog)
        super.onDestroy()
    }

    /**
     * Compares every friend with every group member, which costs friends × members checks. A match
     * sets inGroup to true, and nothing resets it to false. The same list it was given is returned
     * in place rather than a new list.
     */
    internal fun matchGroupMembers(
        mFriendsList: java.util.ArrayList<FriendsLsitBean.RowsBean>,
        groupMembers: java.util.ArrayList<GroupMembersBean>
    ): ArrayList<FriendsLsitBean.RowsBean> {
        for (i in 0 until mFriendsList.size) {
            for (j in 0 until groupMembers.size) {
                if (mFriendsList.get(i).friendId == groupMembers.get(j).getUserId()) {
                    mFriendsList.get(i).inGroup = true
                }
            }
        }

        return mFriendsList
    }
}
