/*
 * Searches locally saved groups by name as the user types and opens the group conversation for a
 * tapped result. It reads only GroupChatDB rows in LitePal, such as those GroupChatListActivity
 * saves, and makes no network call.
 */
package com.valsalio.didi.main.contact

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ListView

import com.valsalio.didi.R
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.db.GroupChatDB
import com.valsalio.didi.main.im.ConversationActivity
import com.valsalio.didi.model.Conversation

import org.litepal.LitePal

class GroupChatSearchListActivity : BaseActivity() {

    private var mAdapter: GroupChatSearchAdapter? = null
    private val mlist = ArrayList<GroupChatDB>()

    override fun initView() {
        initToolbar(false, R.string.search_contact_group, R.drawable.ic_back)

        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // Runs on every edit, so each keystroke queries the database again.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                val msg = p0.toString()
                val key = msg.trim()

                if (key.isNotEmpty()) {
                    // The trimmed key is wrapped as %key% for LIKE, so "fam" matches any name
                    // containing it, such as "Family".
                    val list: List<GroupChatDB> = LitePal.where("groupName like ?", "%$key%").find(GroupChatDB::class.java)
                    mlist.clear()
                    mlist.addAll(list)
                    // A non-empty key builds a new adapter over mlist.
                    mAdapter = GroupChatSearchAdapter(mContext, mlist)
                    findViewById<ListView>(R.id.listview).adapter = mAdapter
                } else {
                    // An empty key clears mlist and refreshes the current adapter, which is still
                    // backed by mlist.
                    mlist.clear()
                    mAdapter?.notifyDataSetChanged()
                }
            }
        })

        findViewById<ListView>(R.id.listview).setOnItemClickListener { parent, view, i, l ->
            val db = mlist[i]
            // Local rows keep the group id in ids, converted to Long for the conversation intent.
            startActivity(ConversationActivity.buildConversationIntent(this, Conversation.ConversationType.Group, db.groupName, db.ids.toLong(), db.groupAvatar))
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_loacl_search_list
    }
}
