/*
 * Searches locally stored contacts by nickname as the user types, and opens a contact's details on
 * tap. Each text change runs a LitePal LIKE query on ContactFriendsDB, replaces the shared list
 * and sets a fresh adapter. The click handler reads from that same list by position.
 */
package com.valsalio.didi.main.contact

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ListView

import com.valsalio.didi.R
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.db.ContactFriendsDB
import com.valsalio.didi.main.im.FriendsInfoActivity

import org.litepal.LitePal

class ContactFriendsSearchListActivity : BaseActivity() {
    private val mlist = ArrayList<ContactFriendsDB?>()
    private var mAdapter: ContactFriendsSearchAdapter? = null
    override fun getLayoutResId(): Int {
        return R.layout.activity_loacl_search_list
    }

    override fun initView() {
        //设置标题栏
        initToolbar(false, R.string.search_contact_friends, R.drawable.ic_back)
        //检测输入框是否有发生变化
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, start: Int, i1: Int, i2: Int) {
                // Empty or whitespace-only input trims to nothing and becomes the pattern "%%",
                // which matches every row whose friendNickName is not null, so clearing the box
                // lists all of them.
                val search = charSequence.toString()
                //模糊查询
                val find = LitePal.where("friendNickName like ?", "%" + search.trim() + "%").find(ContactFriendsDB::class.java)
                // The list is replaced before the new adapter is set, so positions in the click
                // handler below always refer to the latest results.
                mlist.clear()
                mlist.addAll(find)
                mAdapter = ContactFriendsSearchAdapter(mContext, mlist)
                val listView = findViewById<ListView>(R.id.listview)
                listView.adapter = mAdapter
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
        findViewById<ListView>(R.id.listview).onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val intent = Intent(mContext, FriendsInfoActivity::class.java)
            intent.putExtra("friendId", mlist[position]!!.friendId)
            intent.putExtra("id", mlist[position]!!.id)
            intent.putExtra("userId", mlist[position]!!.userId)
            // groupId is filled from the same userId field as the "userId" extra.
            intent.putExtra("groupId", mlist[position]!!.userId)
            startActivity(intent)
        }
    }
}
