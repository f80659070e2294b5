/*
 * Searches the contacts stored locally by LocalContactListActivity. Each text change runs a
 * LitePal query for rows whose userNickName contains the trimmed input, replaces mlist with the
 * rows found and sets a new adapter over mlist. Tapping a row opens FriendsInfoActivity with that
 * row's ids under four keys.
 */
package com.valsalio.didi.main.contact

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.AdapterView

import com.valsalio.didi.R
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.db.LocalContactBD
import com.valsalio.didi.main.im.FriendsInfoActivity

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_loacl_search_list.*

import org.litepal.LitePal

class LocalContactSearchListActivity : BaseActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_loacl_search_list
    }

    private var mAdapter: LocalContactSearchAdapter? = null
    private val mlist: ArrayList<LocalContactBD> = ArrayList()

    override fun initView() {
        initToolbar(false, R.string.search_contact_friends, R.drawable.ic_back)

        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // Runs on every keystroke. Blank input becomes "%%", which matches every row with a
            // non-null nickname. Any % or _ the user types acts as a LIKE wildcard.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                val keyWord = p0.toString()
                val findkeWordLocalBD: MutableList<LocalContactBD> =
                    LitePal.where("userNickName like ?", "%" + keyWord.trim() + "%")
                        .find(LocalContactBD::class.java)
                // mlist is cleared and refilled before the adapter is rebuilt, so click positions
                // always index the rows currently shown.
                mlist.clear()
                mlist.addAll(findkeWordLocalBD)

                mAdapter = LocalContactSearchAdapter(mContext, mlist)
                listview.adapter = mAdapter

            }
        })

        listview.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                val intent = Intent(mContext, FriendsInfoActivity::class.java)
                // The same ids value is passed as friendId, id, userId and groupId.
                intent.putExtra("friendId", mlist[position].ids)
                intent.putExtra("id", mlist[position].ids)
                intent.putExtra("userId", mlist[position].ids)
                intent.putExtra("groupId", mlist[position].ids)
                startActivity(intent)
            }
    }


}
