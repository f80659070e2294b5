/*
 * Shows an opened red packet. It reads a packet id, some status flags and an optional
 * RedPacketStatus from the launching intent, then asks RedPacketViewModel to load the record. When
 * the record's LiveData emits, it fills the header, amount and summary line, and the flags and
 * stored status decide which views stay visible and what the summary says. The menu leads to the
 * user's own packet records.
 */
package com.valsalio.didi.main.im

import android.view.MenuItem
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.valsalio.didi.R
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.base.mvp.IView
import com.valsalio.didi.main.im.adapter.RedPacketReceiveRecordAdapter
import com.valsalio.didi.main.im.message.RedPacketStatusType
import com.valsalio.didi.main.im.message.RedPacketType
import com.valsalio.didi.main.im.message.RedPacketViewModel
import com.valsalio.didi.model.RedPacketRecord
import com.valsalio.didi.model.RedPacketStatus
import com.valsalio.didi.utils.BigDecimalUtl
import com.valsalio.didi.utils.GlideUtils
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_opened_red_packet.*

class OpenedRedPacketActivity: BaseActivity(), IView {

    // Set only from the intent and read only in the last fallback branch of the observer, where
    // its redPacketStatus string is compared to enum names. It stays null when the money id extra
    // is absent.
    private var _redPacketStatus: RedPacketStatus? = null

    override fun initView() {
        setTitle("")
    }

    override fun initStatusBar() {
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.red9))
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Only this item is consumed here; any other id goes to the superclass, and its result
            // is returned unchanged.
            R.id.menu_conversation_info -> showMyPacketRecord()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun showMyPacketRecord() {
        startActivity(MyRedPacketRecordActivity::class.java)
    }

    override fun initData() {
        super.initData()

        var extraMoneyId: String = ""
        var receiveMine = false
        var receiveMineEnd = false
        var receiveMineExpired = false
        var singlePacket = false

        // All extras are read only when the money id is present. Otherwise every flag stays false,
        // the status stays null and the request below still goes out with an empty id.
        if (intent.hasExtra("extra_money_id")) {
            extraMoneyId = intent.getStringExtra("extra_money_id") ?: ""
            receiveMine = intent.getBooleanExtra("extra_receive_mine", false)
            receiveMineEnd = intent.getBooleanExtra("extra_receive_mine_end", false)
            receiveMineExpired = intent.getBooleanExtra("extra_receive_mine_expired", false)
            singlePacket = intent.getBooleanExtra("extra_receive_single_packet", false)
            _redPacketStatus = intent.getParcelableExtra("extra_red_status")
        }

        ViewModelProvider(this).get(RedPacketViewModel::class.java).apply {
            // Passes this activity, which implements IView through showLoading and dismissLoading.
            // The result arrives through the LiveData observed next, which is bound to this
            // activity's lifecycle.
            receiveRedPacketRecord(extraMoneyId, this@OpenedRedPacketActivity)
            getRedPacketRecord().observe(this@OpenedRedPacketActivity, object : Observer<RedPacketRecord?> {
                override fun onChanged(t: RedPacketRecord?) {
                    if (t != null) {
                        GlideUtils.loadCircle(imageView3, t.sendUserImg)
                        textView11.text = getString(R.string.sb_red_packet, t.sendUserName)
                        textView17.text = t.greetings

                        // A null amount skips this block, so both amount views keep their layout
                        // state. A non-numeric string parses to null and falls back to 0.0, which
                        // hides them: "0" or "abc" hides, while "0.5" shows the value rounded to 8
                        // places.
                        if (t.receivceAmount != null) {
                            if (t.receivceAmount?.toDoubleOrNull() ?: 0.0 > 0.0) {
                                textView16.text = BigDecimalUtl.round(t.receivceAmount, 8)
                            }else {
                                textView16.visibility = View.INVISIBLE
                                textView15.visibility = View.INVISIBLE
                            }
                        }

                        textView15.text = t.currencyType
                        // Builds the base summary: receivceCount 2 and sendCount 5 give "2/5",
                        // followed by the rounded total and the currency. The branches below may
                        // append to it, replace it or hide it.
                        textView18.text = getString(R.string.already_recevie_red_packet,
                            "${t.receivceCount}/${t.sendCount}",
                            "${BigDecimalUtl.round(t.amount, 8)}${t.currencyType}")

                        // Compares the type string to the enum name, so any other value, including
                        // null, hides the marker.
                        if (t.redPacketType == RedPacketType.LUCKY.name) {
                            tv_pin?.visibility = View.VISIBLE
                        }else {
                            tv_pin?.visibility = View.GONE
                        }

                        if(singlePacket) {
                            textView18.visibility = View.GONE
                        }else {
                            textView18.visibility = View.VISIBLE
                        }

                        // The flags win in this order: end, then mine, then expired. Only when
                        // none is set does the stored status decide, and if it matches neither
                        // name the views keep what was set above.
                        if (receiveMineEnd) {
                            textView16.visibility = View.INVISIBLE
                            textView15.visibility = View.INVISIBLE
                            textView18.visibility = View.GONE

                        }else if (receiveMine) {
                            textView18.append(getString(R.string.wait_receive))
                            textView16.visibility = View.INVISIBLE
                            textView15.visibility = View.INVISIBLE
                        }else {
                            if (receiveMineExpired) {
                                textView16.visibility = View.INVISIBLE
                                textView15.visibility = View.INVISIBLE
                                textView17.visibility = View.VISIBLE
                                textView18.visibility = View.VISIBLE

                                // Replaces the text rather than appending, so the expired prefix
                                // is followed by a fresh copy of the summary.
                                textView18.text = getString(R.string.it_is_expired)
                                textView18.append(getString(R.string.already_recevie_red_packet,
                                    "${t.receivceCount}/${t.sendCount}",
                                    "${BigDecimalUtl.round(t.amount, 8)}${t.currencyType}"))
                            }else {
                                if(_redPacketStatus?.redPacketStatus == RedPacketStatusType.isEnd.name) {
                                    textView15.visibility = View.INVISIBLE
                                    textView18.visibility = View.VISIBLE
                                }else if (_redPacketStatus?.redPacketStatus == RedPacketStatusType.isExpired.name) {
                                    textView15.visibility = View.INVISIBLE
                                    textView17.visibility = View.INVISIBLE
                                    textView18.visibility = View.VISIBLE
                                    textView18.text = getString(R.string.it_is_expired)
                                    textView18.append(getString(R.string.already_recevie_red_packet,
                                        "${t.receivceCount}/${t.sendCount}",
                                        "${BigDecimalUtl.round(t.amount, 8)}${t.currencyType}"))
                                }
                            }
                        }




                        // Binds a new adapter on every emission, so a later record replaces the
                        // list instead of adding to it.
                        RedPacketReceiveRecordAdapter(t.receivceBOs).bindToRecyclerView(recyclerView)
                    }

                }

            })
        }

    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_opened_red_packet
    }

    override fun menu(): Int {
        return R.menu.conversation
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun dismissLoading() {
        dismissLoadingDialog()
    }


}
