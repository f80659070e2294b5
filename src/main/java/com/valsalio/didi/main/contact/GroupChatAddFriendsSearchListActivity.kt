/*
 * Lets the user search a passed-in list of candidates by nickname, pick or unpick them, and
 * confirm with the title-bar button. Intent extras set the starting state: groupId, groupMembers,
 * an optional matchGroupMembers list whose already-selected entries prefill the selection,
 * fromType, and an optional message. mlist holds the current search results that the adapter
 * shows, and mAddList holds the selection that taps keep in step. On confirm, fromType 1 sends the
 * selection as JSON to a batch group-invite request; any other value builds one Message per
 * selection and hands them to MessageViewModel to forward.
 */
package com.valsalio.didi.main.contact

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.db.ContactFriendsDB
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.main.im.message.MessageViewModel
import com.valsalio.didi.model.AddFriendGroupBean
import com.valsalio.didi.model.Conversation
import com.valsalio.didi.model.EventBusBean
import com.valsalio.didi.model.FriendsLsitBean
import com.valsalio.didi.model.GroupMembersBean
import com.valsalio.didi.model.Message
import com.valsalio.didi.utils.ToastUtil
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_loacl_search_list.*

import okhttp3.MediaType
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus

class GroupChatAddFriendsSearchListActivity : BaseActivity() {
    /**
     * Selection sent on confirm; each entry pairs a candidate's friendId, stored as userId, with
     * groupId.
     */
    private val mAddList = ArrayList<AddFriendGroupBean>()
    private var mAdapter: GroupAddFriendsSeacrhAdapter? = null
    var groupId = ""
    var groupMembers = ArrayList<GroupMembersBean>()
    /**
     * Only this list is searched, so without the extra every query finds nothing.
     */
    var matchGroupMembers =
        ArrayList<FriendsLsitBean.RowsBean>()
    override fun getLayoutResId(): Int {
        return R.layout.activity_loacl_search_list
    }

    /**
     * The same list object goes to the adapter and to setData. Its items are shared with
     * matchGroupMembers, so isSelect flags set here stay in place across later searches.
     */
    private val mlist =
        ArrayList<FriendsLsitBean.RowsBean>()
    override fun initView() {
        initToolbar(false, R.string.select_mobile_contacts, R.drawable.ic_back)
        tv_title_right.visibility = View.VISIBLE
        tv_title_right.setText(R.string.finish)
        tv_title_right.setTextColor(ContextCompat.getColor(this, R.color.btn_login_blue))
        groupId = intent.getStringExtra("groupId")
        groupMembers = intent.getSerializableExtra("groupMembers") as ArrayList<GroupMembersBean>
        if (intent.hasExtra("matchGroupMembers")) {
            matchGroupMembers =
                intent.getSerializableExtra("matchGroupMembers") as ArrayList<FriendsLsitBean.RowsBean>
            // Prefills the selection, e.g. three members with two marked isSelect give mAddList
            // two entries before any tap.
            for (member in matchGroupMembers) {
                if (member.isSelect) {
                    mAddList.add(AddFriendGroupBean(member.friendId, groupId))
                }
            }
        }
        //1:邀请好友添加群里 2:消息转发
        val fromType = intent.getIntExtra("fromType", 1)
        if (intent.hasExtra("message")) {
            _message = intent.getParcelableExtra("message")
        }
        messageViewModel = ViewModelProvider(this).get(MessageViewModel::class.java)
        mAdapter = GroupAddFriendsSeacrhAdapter(mContext, mlist)
        listview.adapter = mAdapter
        tv_title_right.setOnClickListener {
            // An empty selection only shows a tip; nothing is sent or forwarded.
            if (mAddList.size == 0) {
                ToastUtil.showToast(mContext.resources.getString(R.string.add_contact_people_tips))
            } else {
                // The whole selection is serialized as one JSON array and sent in a single
                // request.
                if (fromType == 1) {
                    val add = Gson().toJson(mAddList)
                    val gson = RequestBody.create(
                        MediaType.parse("application/json; charset=utf-8"),
                        add
                    )
                    batchInviteAddGroup(gson)
                } else {
                    //消息转发
                    val forwardList = ArrayList<Message>()
                    for (item in mAddList) {
                        val message = Message()
                        val userId = item.userId
                        val groupId = item.groupId
                        // Every entry built in this screen has groupId set, so a non-empty userId
                        // makes a single chat, and the group branch is used only when userId is
                        // empty.
                        if (!TextUtils.isEmpty(userId)) {
                            message.conversation = Conversation(
                                Conversation.ConversationType.Single,
                                "",
                                userId.toLong(),
                                null
                            )
                        } else if (!TextUtils.isEmpty(groupId)) {
                            message.conversation = Conversation(
                                Conversation.ConversationType.Group,
                                "",
                                groupId.toLong(),
                                null
                            )
                        }
                        // The forwarded content comes from the message extra and is null if that
                        // extra was absent.
                        message.content = _message?.content
                        forwardList.add(message)
                    }
                    // The screen closes right after handing off the list, without waiting for any
                    // forward result.
                    messageViewModel?.forward(forwardList)
                    finish()
                }
            }
        }
        //联系人名字匹配
        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Trimmed, so a query of only spaces counts as empty and clears the results.
                val searchKey = s.toString().trim()
                if (searchKey.isNotEmpty()) {
                    mlist.clear()
                    for (item in matchGroupMembers) {
                        // Case-sensitive substring match, e.g. "an" matches "Hannah" but not
                        // "ANNA".
                        if (item.friendNickName.contains(searchKey)) {
                            mlist.add(item)
                        }
                    }
                    mAdapter?.setData(mlist)
                } else {
                    mlist.clear()
                    mAdapter?.setData(mlist)
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        //点击选择
        listview.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                if (mlist[position].isSelect) {
                    mlist[position].isSelect = false
                    // The range is fixed at loop start, and each removal shrinks the list, so the
                    // index check keeps mAddList[i] from going out of range.
                    for (i in 0 until mAddList.size) {
                        if (i < mAddList.size)
                            if (mAddList[i].userId == mlist[position].friendId) {
                                mAddList.removeAt(i)
                            }
                    }
                } else {
                    mlist[position].isSelect = true
                    // Selecting adds a new bean for this friendId to mAddList.
                    mAddList.add(AddFriendGroupBean(mlist[position].friendId, groupId))
                }
                // Refreshes the rows so the toggled isSelect flag shows.
                mAdapter?.notifyDataSetChanged()
            }
    }

    private var messageViewModel: MessageViewModel? = null
    var memberlist: ArrayList<ContactFriendsDB> = ArrayList()
    /**
     * Marks each contact whose friendId equals some member's userId as in the group. It changes
     * the given list in place and returns that same list, checking every contact against every
     * member.
     */
    private fun matchGroupMembers(
        list: ArrayList<ContactFriendsDB>,
        membersList: ArrayList<GroupMembersBean>
    ): ArrayList<ContactFriendsDB> {
        for ((index, item) in list.withIndex()) {
            for (item1 in membersList) {
                if (item.friendId == item1.userId) {
                    list[index].setInGroup(true)
                }
            }
        }
        return list
    }

    /**
     * Message passed in through the intent for forwarding; its content is copied into each new
     * Message.
     */
    private var _message: Message? = null
    private var message: Message? = null

    /**
     *  邀请添加好友到群组
     */
    private fun batchInviteAddGroup(body: RequestBody) {
        // The request runs on the IO scheduler and its callbacks run on the main thread, so the
        // toast and finish happen on the UI thread.
        RetrofitClient.get().retrofit.create(ApiService::class.java)
            .batchInviteAddGroup(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<Any>() {
                override fun onSuccess(data: Any?) {
                    // A success with null data shows nothing and leaves the screen open.
                    if (null != data) {
                        ToastUtil.showToast(mContext.resources.getString(R.string.add_success))
                        // Posts an EventBusBean carrying 100 for any subscribers, then closes the
                        // screen.
                        EventBus.getDefault().post(EventBusBean(100))
                        finish()
                    }
                }

                override fun onError(e: Throwable) {
                    // The error's message text is shown as a toast, and the screen stays open for
                    // another try.
                    ToastUtil.showToast(e.message.toString())
                }
            })
    }
}
