/*
 * Shows the signed-in user's friends as a letter-sorted list, with a header row for new-friend
 * requests and group chats, and caches friends and groups locally. initView must run before
 * initData, because initData uses the views that initView looks up. initData starts two network
 * loads whose results arrive on the main thread. The friends result replaces mFriendsList, writes
 * it to the database, sorts it and installs a fresh adapter, while the group result refills mlist
 * and saves it. RxBus events 101 and 104 rerun those loads and event 107 updates the unread badge;
 * onDestroyView cancels pending requests and unregisters.
 */
package com.valsalio.didi.main.fragments

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseFragment
import com.valsalio.didi.db.ContactFriendsDB
import com.valsalio.didi.db.GroupChatDB
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.main.MainActivity
import com.valsalio.didi.main.contact.AddNewFriendsActivity
import com.valsalio.didi.main.contact.ContactFriendsSearchListActivity
import com.valsalio.didi.main.contact.Contacts
import com.valsalio.didi.main.contact.GroupChatListActivity
import com.valsalio.didi.main.contact.MyAdapter
import com.valsalio.didi.main.im.FriendsInfoActivity
import com.valsalio.didi.main.im.message.ChatManager
import com.valsalio.didi.model.EventBusBean
import com.valsalio.didi.model.FriendsLsitBean
import com.valsalio.didi.model.GroupChatListBean
import com.valsalio.didi.utils.SpUtil
import com.valsalio.didi.view.MyQuickIndexBar
import com.icctoro.xasq.R
import com.luck.picture.lib.rxbus2.RxBus
import com.luck.picture.lib.rxbus2.Subscribe

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Collections

/**
 * 通讯录列表
 */
class ContactListFragment : BaseFragment() {
    /**
     * Latest count from event 107; the header click checks it to decide whether to hide the badge.
     */
    var unread = 0
    private val contactsArrayList = ArrayList<Contacts>()
    private var my_quick_index_bar: MyQuickIndexBar? = null
    private var listView: ListView? = null
    private var tv_text: TextView? = null
    /**
     * True while the letter overlay is visible, so repeated letters only change its text.
     */
    private var isScale = false
    private var mAdapter: MyAdapter? = null
    private val mFriendsList = ArrayList<FriendsLsitBean.RowsBean>()
    private val handler = Handler()
    /**
     * Holds every request subscription so onDestroyView can cancel them together.
     */
    private val disposables = CompositeDisposable()
    /**
     * Groups merged from the owner, manage and join lists, refilled on each group load.
     */
    val mlist = ArrayList<GroupChatListBean.ChatListBean>()

    override fun getLayoutResId(): Int {
        return com.valsalio.didi.R.layout.fragment_contact_list
    }

    override fun initView(v: View, savedInstanceState: Bundle?) {
        // Registration lets the @Subscribe methods below receive events; onDestroyView undoes it.
        RxBus.getDefault().register(this)

        my_quick_index_bar = v?.findViewById<View>(R.id.my_quick_index_bar) as MyQuickIndexBar
        listView = v?.findViewById<View>(R.id.listview) as ListView
        tv_text = v?.findViewById<View>(R.id.tv_text) as TextView

        v?.findViewById<View>(R.id.tv_msg_search)!!.setOnClickListener {
            startActivity(Intent(context, ContactFriendsSearchListActivity::class.java))
        }
    }

    override fun initData() {
        // Both requests are asynchronous and deliver on the main thread, so their results land
        // only after initData returns. The sort below therefore works on the list as it stands
        // now, and onSuccess sorts again.
        getFriendsList()
        getAllGroupList()
        Collections.sort(mFriendsList)

        mAdapter = MyAdapter(mContext, mFriendsList)
        val view: View = layoutInflater.inflate(com.valsalio.didi.R.layout.contact_header, null)
        // The header is added before the adapter is set further down, and it shifts every list
        // position by one, which the item click and the index bar both account for.
        listView?.addHeaderView(view)

        val llNewFriend = view.findViewById<LinearLayout>(com.valsalio.didi.R.id.llNewFriend)
        llNewFriend.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (unread != 0) {
                    requireView().findViewById<TextView>(com.valsalio.didi.R.id.tv_contact_unread).visibility = View.GONE
                }
                // Opening the request screen clears the friend unread count, then asks
                // MainActivity's view model to refresh its request count; the cast throws if the
                // host is another activity.
                ChatManager.Instance().setFriendUnreadCount(0)
                val conversationListViewModel = (requireActivity() as MainActivity).conversationListViewModel
                conversationListViewModel?.friendRequestCountLiveData()
                startActivity(
                    Intent(context, AddNewFriendsActivity::class.java)
                )
            }
        })

        val llGroup = view.findViewById<LinearLayout>(com.valsalio.didi.R.id.llGroup)
        llGroup.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                startActivity(
                    Intent(context, GroupChatListActivity::class.java)
                )
            }
        })

        listView?.adapter = mAdapter

        // 给listview设置一个item点击事件
        listView?.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Taps on the header return here; other rows map to mFriendsList[position - 1],
                // matching the single header added above, so position 3 opens the friend at index
                // 2.
                if (position < listView!!.headerViewsCount) return
                      val intent = Intent(mContext, FriendsInfoActivity::class.java)
                intent.putExtra("friendId", mFriendsList[position - 1].friendId)
                intent.putExtra("id", mFriendsList[position - 1].id)
                intent.putExtra("userId", mFriendsList[position - 1].userId)
                intent.putExtra("groupId", mFriendsList[position - 1].userId)
                intent.putExtra("type", 3)
                intent.putExtra("from", 1)
                intent.putExtra("friendType", mFriendsList[position - 1].friendType)
                startActivity(intent)

            }
        }

        // 给自定义View设置一个触摸事件
        my_quick_index_bar!!.setOnTouchIndexListener(object : MyQuickIndexBar.onTouchIndexListener {
            override fun onTouchIndex(letter: String?) {
                //str 表示当前滑动到的字母
                for (i in mFriendsList.indices) {
                    if (letter.equals(mFriendsList[i].firstLetter, ignoreCase = true)) {
                        //让listview滚到指定位置
                        listView!!.setSelection(i + listView!!.headerViewsCount)
                        break
                    }
                }
                showCurrentWord(letter!!)
            }
        })
        // The overlay starts hidden until the index bar is touched.
        tv_text!!.visibility = View.GONE
    }

    /**
     * Shows the touched letter in the overlay and hides it 500 ms after the last touch. Each call
     * cancels the pending hide, so touching A and then B 300 ms later keeps the overlay up until
     * 500 ms after B.
     */
    private fun showCurrentWord(text: String) {
        tv_text!!.text = text
        if (!isScale) {
            isScale = true
            tv_text!!.visibility = View.VISIBLE
        }
        // Removes every pending runnable on this handler, and the only one posted here is the
        // earlier hide.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(object : java.lang.Runnable {
            override fun run() {
                tv_text!!.visibility = View.GONE
                isScale = false
            }
        }, 500)
    }

    private fun getFriendsList() {
        val apiService = RetrofitClient.get().retrofit.create(ApiService::class.java)
        val id = SpUtil.getUserId()
        apiService.getFriendsList(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposables.add(it) }
            .subscribeWith(object : BaseObserver<FriendsLsitBean?>() {
                override fun onSuccess(data: FriendsLsitBean?) {
                    // Only first-page responses are used; a null body or any other page is ignored
                    // and the current list is kept.
                    if (data == null || data.pageNo  != 1) {
                        return
                    }
                    mFriendsList.clear()
                    mFriendsList.addAll(data.rows ?: emptyList())

                    // Drops the first row whose friendId equals ChatManager's superAdmin as a
                    // string. Breaking straight after remove is needed, because advancing the
                    // iterator after a direct list removal throws ConcurrentModificationException.
                    val iterator1 = mFriendsList.iterator()
                    while (iterator1.hasNext()){
                        val next = iterator1.next()
                        if (next.friendId.equals(
                                ChatManager.Instance().superAdmin.toString()
                            )
                        ) {
                            mFriendsList.remove(next)
                            break
                        }
                    }

                    //数据库缓存
                    saveDbContactFriends(mFriendsList)
                    //设置数据
                    setPinYin(mFriendsList)
                    //排序
                    Collections.sort(mFriendsList)

                    // A new adapter is built over the refreshed list and set on the list view on
                    // each load.
                    mAdapter = MyAdapter(mContext, mFriendsList)
                    listView?.adapter = mAdapter


                    // The in-memory caches are filled from data.rows, not mFriendsList, so the
                    // superAdmin row removed above is still cached. A null friendId or pubKey
                    // becomes an empty string in the key cache.
                    if (data.rows != null) {
                        for (item in data.rows) {
                            ChatManager.Instance().friendListCache.put(item.friendId, item)
                            ChatManager.Instance().friendPubKeyCache.put(
                                item.friendId ?: "",
                                item.pubKey ?: ""
                            )
                        }
                    }
                }


            })
    }

    /**
     * Writes each friend as a ContactFriendsDB row, passing friendId as the saveOrUpdate condition
     * so that a reload matches existing rows by friendId.
     */
    private fun saveDbContactFriends(data: ArrayList<FriendsLsitBean.RowsBean>) {
        val size = data.size
        for (i in 0 until size) {
            ContactFriendsDB().let {
                it.id = data[i].id
                it.userId = data[i].userId
                it.friendId = data[i].friendId
                it.friendNickName = data[i].friendNickName
                it.friendHeadImg = data[i].friendHeadImg
                it.userType = data[i].userType
                it.friendType = data[i].friendType
                it.saveOrUpdate("friendId = ?",it.friendId)
            }
        }
    }

    /**
     * Fills each row's pinyin from its friendNickName, changing the rows in place before onSuccess
     * sorts them.
     */
    private fun setPinYin(data: ArrayList<FriendsLsitBean.RowsBean>) {
        val size: Int = data.size
        for (i in 0 until size) {
            val friendsLsitRowsBean: FriendsLsitBean.RowsBean = data.get(i)
            friendsLsitRowsBean.setPinYin(data.get(i).friendNickName)
        }
    }

    /**
     * Event 101 triggers a full friends reload.
     */
    @Subscribe(code = 101)
    public fun onFriendsListEvent() {
        getFriendsList()
    }

    @Subscribe(code = 107)
    public fun newFriendsTipsEvent(event: EventBusBean) {
        // The event's code field carries the unread request count; zero hides the badge, and any
        // other value shows it as the badge text.
        unread = event.code
        if (unread == 0) {
            requireView().findViewById<TextView>(com.valsalio.didi.R.id.tv_contact_unread).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(com.valsalio.didi.R.id.tv_contact_unread).visibility = View.VISIBLE
            requireView().findViewById<TextView>(com.valsalio.didi.R.id.tv_contact_unread).text = unread.toString()
        }
    }

    @Subscribe(code = 104)
    public fun onAllGroupListEvent() {
        getAllGroupList()
    }

    private fun getAllGroupList() {
        var apiService = RetrofitClient.get().retrofit.create(ApiService::class.java)
        apiService.getGroupList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposables.add(it) }
            .subscribeWith(object : BaseObserver<GroupChatListBean?>() {
                override fun onSuccess(data: GroupChatListBean?) {
                    if (data != null) {
                        // A non-null response replaces mlist with owned, then managed, then joined
                        // groups, each null list counted as empty; a null response leaves mlist
                        // unchanged.
                        mlist.clear()
                        mlist.addAll(data.ownerList ?: emptyList())
                        mlist.addAll(data.manageList ?: emptyList())
                        mlist.addAll(data.joinList ?: emptyList())


                        saveDbChatGroups(mlist)
                    }
                }
            })
    }

    /**
     * Saves each group as a GroupChatDB row, matching existing rows by groupCode; the group's id
     * goes into ids.
     */
    private fun saveDbChatGroups(data: ArrayList<GroupChatListBean.ChatListBean>) {
        for (i in 0 until data.size) {
            GroupChatDB().let {
                it.ids = data[i].id
                it.groupName = data[i].groupName
                it.groupStatus = data[i].groupStatus
                it.groupAvatar = data[i].groupAvatar
                it.groupCode = data[i].groupCode
                it.people = data[i].people
                it.saveOrUpdate("groupCode=?", it.groupCode)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear() disposes in-flight requests so their callbacks do not touch this view after it
        // is gone, and leaves the container usable if the view is recreated.
        disposables.clear()
        RxBus.getDefault().unregister(this)
    }
}
