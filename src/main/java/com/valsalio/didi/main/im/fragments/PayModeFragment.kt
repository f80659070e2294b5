/*
 * Shows a frameless dialog that the user cannot cancel, listing the account balances from the
 * activity-scoped RedPacketViewModel so the user can pick which one pays. Each time the balance
 * list emits, the adapter is rebuilt. The account the view model already has selected is ticked,
 * and accounts are split into those whose balance covers _inputTotalAmount (itemType 1) and the
 * rest (itemType 2). Tapping a type-1 row writes it back through setSelectAccount and closes the
 * dialog.
 */
package com.valsalio.didi.main.im.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.valsalio.didi.R
import com.valsalio.didi.main.im.adapter.PayModeAdapter
import com.valsalio.didi.main.im.message.RedPacketViewModel
import com.valsalio.didi.model.AccountBalance
import com.valsalio.didi.utils.BigDecimalUtl

class PayModeFragment(private var _inputTotalAmount: Double = 0.0) : DialogFragment(),
    BaseQuickAdapter.OnItemClickListener {
    /**
     * Replaced with a new adapter on every balance emission, so item clicks read the latest list.
     */
    private var payModeAdapter: PayModeAdapter? = null
    private var redPacketViewModel: RedPacketViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            DialogFragment.STYLE_NO_FRAME, R.style.loadingDialog
        )
        this.isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_select_pay_mode, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Restored by the system, the dialog has lost what its opener handed it, so it closes.
        if (savedInstanceState != null) return dismissAllowingStateLoss()
        requireView().findViewById<ImageView?>(R.id.imageView5)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                dismissAllowingStateLoss()
            }

        })
        // Scoped to the activity rather than this dialog, so the selection written here outlives
        // the dialog closing.
        redPacketViewModel = ViewModelProvider(requireActivity()).get(RedPacketViewModel::class.java)
        redPacketViewModel?.getAccountBalances()?.observe(viewLifecycleOwner, object : Observer<List<AccountBalance>> {
            override fun onChanged(t: List<AccountBalance>?) {
                if (null != t) {
                    var data = ArrayList<AccountBalance>()
                    for (ab in t) {
                        // The current selection is re-read for each account and matched by
                        // accountName, so an earlier pick stays ticked when the list refreshes.
                        var currentSelect = redPacketViewModel?.getSelectAccount()?.value
                        ab.isChecked = false
                        if (ab.accountName == currentSelect?.accountName) {
                            ab.isChecked = true
                        }
                        // Accounts that can cover the total go first, the rest are appended
                        val amount = BigDecimalUtl.round(ab?.amount, 8)
                        // The comparison uses the balance rounded to 8 places. Inserting at index
                        // 0 reverses the order among accounts that can cover the total. With a
                        // total of 5.0 and balances A=10, B=3, C=7 in that order, A goes to the
                        // front, then B is appended, then C goes to the front, giving [C, A, B].
                        if (amount.toDouble() >= _inputTotalAmount) {
                            data?.add(0, ab)
                            ab.itemType = 1
                        } else {
                            data?.add(data.size, ab)
                            ab.itemType = 2
                        }
                    }
                    payModeAdapter = PayModeAdapter(data)
                    payModeAdapter?.bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.recyclerView))
                    payModeAdapter?.setOnItemClickListener(this@PayModeFragment)
                }
            }

        })
    }

    /**
     * Every row is unticked first, but only a type-1 row is then ticked, stored as the selection
     * and followed by closing. A tap on a type-2 row leaves the dialog open.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        payModeAdapter?.getItem(position)?.apply {
            payModeAdapter?.data?.forEach {
                it.isChecked = false
            }
            if (this.itemType == 1) {
                this.isChecked = true
                redPacketViewModel?.setSelectAccount(this)
                dismissAllowingStateLoss()
            }
        }
    }
}
