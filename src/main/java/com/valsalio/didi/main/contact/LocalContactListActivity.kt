/*
 * Builds a list of the user's phone contacts that the server matches to accounts, and lets the
 * user jump through it by letter or open a separate search. initView collects the device's phone
 * numbers into one string and calls queryAddressBook. That request runs on an io thread and
 * delivers its result on the main thread. On a non-empty result, mlist is replaced, each entry is
 * saved to the local LitePal table, nickname pinyin is set, and the list is sorted and shown. Item
 * clicks and the index bar both index into mlist, so they depend on it keeping the same order as
 * the adapter.
 */
package com.valsalio.didi.main.contact

import android.content.Intent
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView

import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.db.LocalContactBD
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.main.im.FriendsInfoActivity
import com.valsalio.didi.model.MoblieMatchBean
import com.valsalio.didi.utils.ContactUtils
import com.valsalio.didi.utils.MyAppUtil
import com.valsalio.didi.utils.SpUtil
import com.valsalio.didi.utils.ToastUtil
import com.valsalio.didi.view.MyQuickIndexBar

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Collections

import kotlinx.android.synthetic.main.activity_loacl_contact_list.*

import org.litepal.LitePal

class LocalContactListActivity : BaseActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_loacl_contact_list
    }

    private lateinit var listView: ListView
    private lateinit var my_quick_index_bar: MyQuickIndexBar
    private lateinit var tv_text: TextView
    /**
     * Replaced by a new adapter on every successful load rather than refreshed in place.
     */
    private var mAdapter: LocalContactAdapter? = null
    /**
     * This one list backs the adapter, item clicks and index-bar lookups, so a list position and a
     * row position refer to the same contact.
     */
    private val mlist: ArrayList<MoblieMatchBean> = ArrayList()

    override fun initView() {
        initToolbar(false, R.string.local_contact_friends, R.drawable.ic_back)
        listView = findViewById<View>(com.icctoro.xasq.R.id.listview) as ListView
        my_quick_index_bar = findViewById<View>(com.icctoro.xasq.R.id.my_quick_index_bar) as MyQuickIndexBar
        tv_text = findViewById<View>(com.icctoro.xasq.R.id.tv_text) as TextView
        //手机联系人
        val queryMobiles = MyAppUtil.listToString(ContactUtils.getContactsPhone(mContext))
        // The request starts at once; until it succeeds mlist stays empty, so clicks and index
        // touches do nothing useful.
        queryAddressBook(queryMobiles)
        listView.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                val intent = Intent(mContext, FriendsInfoActivity::class.java)
                // The same id is sent under four extra keys; position is taken from mlist, which
                // is the adapter's own list.
                intent.putExtra("friendId", mlist[position].id)
                intent.putExtra("id", mlist[position].id)
                intent.putExtra("userId", mlist[position].id)
                intent.putExtra("groupId", mlist[position].id)
                startActivity(intent)
            }

        tv_msg_search.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                startActivity(
                    Intent(
                        mContext,
                        LocalContactSearchListActivity::class.java
                    )
                )
            }
        })

        my_quick_index_bar.setOnTouchIndexListener(object :
            MyQuickIndexBar.onTouchIndexListener {
            override fun onTouchIndex(word: String) {

                // Picks the first entry whose firstLetter equals the touched letter, ignoring
                // case; for example, touching "b" selects the first item whose letter is "B". If
                // none matches, the list does not move, but the letter is still shown.
                for (i in 0 until mlist.size) {
                    val letter = mlist[i].firstLetter
                    if (word.equals(letter, true)) {
                        listView.setSelection(i)
                        break
                    }
                }

                //显示当前字母
                showCurrentWord(word)
            }
        })

        tv_text.visibility = View.GONE
    }


    private fun matchPhone(
        friendsList: ArrayList<MoblieMatchBean>,
        localList: ArrayList<String>
    ): List<String> {
        var ket = ArrayList<String>()
        for (m in 0 until friendsList.size) {
            for (n in 0 until localList.size) {
                if (friendsList[m].mobile == localList[n]) {
                    ket.add(friendsList[m].mobile)
                }
            }
        }
        return ket
    }

    /**
     * Built while the activity is constructed on the main thread, so its delayed callbacks run
     * there and may change views.
     */
    private val handler = Handler()

    private fun showCurrentWord(word: String) {
        tv_text.text = word
        // The flag only prevents setting visibility again on repeated touches while the letter is
        // already showing.
        if (!isScale) {
            isScale = true
            tv_text.visibility = View.VISIBLE
        }

        // Dropping pending callbacks first restarts the 500 ms countdown on every touch, so the
        // letter hides 500 ms after the last touch, not the first.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(object : Runnable {
            override fun run() {
                tv_text.visibility = View.GONE
                isScale = false
            }


        }, 500)
    }

    /**
     * True while the letter overlay is visible; set in showCurrentWord and cleared by the delayed
     * hide.
     */
    private var isScale: Boolean = false

    private fun queryAddressBook(moblies: String) {
        val mApiService = RetrofitClient.get().retrofit.create(ApiService::class.java)
        val userId = SpUtil.getUserId()
        mApiService.queryAddressBook(userId, moblies)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<ArrayList<MoblieMatchBean>>() {

                override fun onSuccess(response: ArrayList<MoblieMatchBean>?) {

                    // A null or empty response only shows a hint toast; mlist and any adapter
                    // already shown keep their previous contents.
                    if (response == null || response.size == 0) {

                        ToastUtil.showToast(
                            mContext.resources.getString(
                                R.string.add_local_contact_people_tips
                            )
                        )

                    } else {
                        // Clear then addAll replaces the previous load instead of appending to it.
                        mlist.clear()
                        mlist.addAll(response)
                        saveDbLocalContact(mlist)

                        // Pinyin is set from each nickname before Collections.sort, which uses
                        // MoblieMatchBean's natural ordering.
                        setPinYin(mlist)

                        //排序
                        Collections.sort(mlist)

                        // A fresh adapter is created over the now sorted mlist.
                        mAdapter = LocalContactAdapter(mContext, mlist)
                        listView.adapter = mAdapter

                    }

                }
            })

    }

    private fun setPinYin(mPersons: ArrayList<MoblieMatchBean>) {

        for (i in 0 until mPersons.size) {

            mPersons[i].setPinYin(mPersons[i].userNickName)

        }

    }

    /**
     * Copies each matched contact into the LitePal table that LocalContactSearchListActivity
     * queries. saveOrUpdate with "ids=?" updates a row that has the same ids, or inserts a new one
     * if none exists, so reloading does not duplicate contacts. Rows for contacts missing from a
     * later response are kept.
     */
    private fun saveDbLocalContact(moblies: ArrayList<MoblieMatchBean>) {

        for (i in 0 until moblies.size) {
            val dbLocalContact = LocalContactBD()
            dbLocalContact.ids = moblies[i].id
            dbLocalContact.userNickName = moblies[i].userNickName
            dbLocalContact.userHeadImg = moblies[i].userHeadImg
            dbLocalContact.inviteCode = moblies[i].inviteCode
            dbLocalContact.setFriend(moblies[i].isIsFriend)
            dbLocalContact.saveOrUpdate("ids=?", dbLocalContact.ids)
        }

        // Reads back the whole table only to log how many rows it now holds.
        val allLocalBD: MutableList<LocalContactBD> = LitePal.findAll(LocalContactBD::class.java)
        Log.d("===LitePal===", "=LocalContactBD===" + allLocalBD.size)
    }


}
