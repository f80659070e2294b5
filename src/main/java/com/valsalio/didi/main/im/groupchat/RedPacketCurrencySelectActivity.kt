/*
 * Lets the user pick one currency from a list supplied by the caller and hands the choice back.
 * initData loads the list and the current selection from intent extras and binds the adapter.
 * initView adds a finish button that returns the selection and a search box that filters by
 * currency name. A tap clears every isChecked flag in the full list, marks the tapped item and
 * refreshes the adapter.
 */
package com.valsalio.didi.main.im.groupchat

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.valsalio.didi.R
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.main.im.adapter.RedPacketCurrencySelectAdapter
import com.valsalio.didi.model.SupportCurrencyBean

import java.util.Locale

class RedPacketCurrencySelectActivity:BaseActivity(),BaseQuickAdapter.OnItemClickListener{
    override fun getLayoutResId(): Int {
        return R.layout.activity_red_packet_currency_select
    }
    /**
     * Stays null when the list extra is absent; every use goes through ?., so the screen is then
     * just empty.
     */
    private var redAdapter:RedPacketCurrencySelectAdapter?=null
    /**
     * Full unfiltered list; searches always filter from this, never from a previous result.
     */
    private var list: MutableList<SupportCurrencyBean> = mutableListOf<SupportCurrencyBean>()

    /**
     * May still be null at finish, in which case the result carries a null extra.
     */
    private var selectItem:SupportCurrencyBean?=null;
    override fun initView() {
        title = getString(R.string.change_type)
        findViewById<TextView>(R.id.tv_title_right).apply {
            visibility = View.VISIBLE
            text = getString(R.string.finish)
            setTextColor(ContextCompat.getColor(this@RedPacketCurrencySelectActivity,R.color.white))
            setOnClickListener {
                // Returned under the same key the list arrived with, together with result code
                // 200.
                val intent = Intent().apply {
                    putExtra("extra_support_currency",selectItem)
                }
                setResult(200,intent)
                finish()
            }
        }
        findViewById<EditText>(R.id.et_msg_search).apply {
            addTextChangedListener(object :TextWatcher{
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    // Both sides are lowercased, so "us" matches "USDT"; items whose currency is
                    // null never match. An empty keyword restores the full list.
                    val keyword = s?.toString()?:""
                    if(keyword.isEmpty()) {
                        redAdapter?.setNewData(list)
                    }else {
                        val newList = mutableListOf<SupportCurrencyBean>()
                        list.forEach {
                            if(it.currency?.lowercase(Locale.getDefault())?.contains(keyword.lowercase(Locale.getDefault()))==true) {
                                newList.add(it)
                            }
                        }
                        redAdapter?.setNewData(newList)
                    }
                }

            })
        }
    }
    override fun initData() {
        super.initData()
        if(intent.hasExtra("extra_support_currency")) {

            // The !! throws if the key exists but does not hold a parcelable list.
            list = intent.getParcelableArrayListExtra<SupportCurrencyBean>("extra_support_currency")!!
            selectItem = intent.getParcelableExtra("extra_select_currency")
            redAdapter = RedPacketCurrencySelectAdapter(list)
            redAdapter?.bindToRecyclerView(findViewById<RecyclerView>(R.id.recyclerView))
            redAdapter?.setOnItemClickListener(this)
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        list.forEach {
            it.isChecked = false
        }
        // getItem reads the adapter's current data, which may be a filtered list, so position
        // matches the visible row. Filtered lists hold the same objects as list, so clearing the
        // flags through list covers them too.
        selectItem = redAdapter?.getItem(position)
        selectItem?.isChecked = true
        redAdapter?.notifyDataSetChanged()
    }
}
