/*
 * Searches one group's locally saved members by nickname while typing. The group comes from the
 * groupId intent extra and limits every query. A tapped result opens FriendsInfoActivity when
 * SpUtil allows single chat, or shows a toast otherwise.
 */
package com.valsalio.didi.main.contact

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ListView

import com.valsalio.didi.R
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.db.GroupMemberDB
import com.valsalio.didi.main.im.FriendsInfoActivity
import com.valsalio.didi.utils.SpUtil
import com.valsalio.didi.utils.ToastUtil

import org.litepal.LitePal

class GroupMembersSearchListActivity : BaseActivity() {

    private var mAdapter: GroupMembersSearchAdapter? = null
    private val mlist = ArrayList<GroupMemberDB>()

    override fun initView() {
        initToolbar(false, R.string.search_contact_group_people, R.drawable.ic_back)

        // Read once and captured by both listeners, so every search and every opened profile uses
        // the same group.
        val groupId = intent.getStringExtra("groupId")

        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                val msg = p0.toString()
                val key = msg.trim()

                if (key.isNotEmpty()) {
                    // Both conditions must hold: the row's groupId equals the extra, and the
                    // nickname contains the trimmed key anywhere.
                    val list: List<GroupMemberDB> = LitePal.where("groupId=? and nickName like ?", groupId, "%$key%").find(GroupMemberDB::class.java)
                    mlist.clear()
                    mlist.addAll(list)
                    mAdapter = GroupMembersSearchAdapter(mContext, mlist)
                    findViewById<ListView>(R.id.listview).adapter = mAdapter
                } else {
                    // Clearing mlist and notifying the existing adapter empties the list without
                    // building a new adapter.
                    mlist.clear()
                    mAdapter?.notifyDataSetChanged()
                }
            }
        })

        findViewById<ListView>(R.id.listview).setOnItemClickListener { parent, view, i, l ->
            if (SpUtil.getMemberSingleChat() == 0) {
                val intent = Intent(mContext, FriendsInfoActivity::class.java)
                // The member's userId goes under both friendId and userId, and the local row id
                // goes under id.
                intent.putExtra("friendId", mlist[i].userId)
                intent.putExtra("id", mlist[i].ids)
                intent.putExtra("userId", mlist[i].userId)
                intent.putExtra("groupId", groupId)
                startActivity(intent)
            } else {
                ToastUtil.showToast(mContext.resources.getString(R.string.fobidon_single_chat))
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_loacl_search_list
    }
}
