/*
 * Collects the per-packet or total amount, packet count and greeting for a red packet in one
 * currency and passes them to a PayPasswordFragment for payment. The constructor flag picks
 * between the group layout (single amount plus packet count) and the one-to-one layout (one
 * amount, no count). Currency state (selected bean, min and max) is first set from the host
 * SendRedPacketActivity's shared view model, then from the currency picker's result; both paths
 * reset the hint, the decimal filter and the input. Text watchers cap the amount and count and
 * toggle the send button. The send click checks limits, fund password and balances in that order.
 */
package com.valsalio.didi.main.im.fragments

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import com.valsalio.didi.R
import com.valsalio.didi.base.BaseFragment
import com.valsalio.didi.main.im.SendRedPacketActivity
import com.valsalio.didi.main.im.groupchat.RedPacketCurrencySelectActivity
import com.valsalio.didi.main.im.message.ChatManager
import com.valsalio.didi.main.im.message.RedPacketType
import com.valsalio.didi.main.im.message.RedPacketViewModel
import com.valsalio.didi.main.me.assets.AssetsActivity
import com.valsalio.didi.main.me.transactionPwd.FirstSetTransactionPwdActivity
import com.valsalio.didi.model.Conversation
import com.valsalio.didi.model.SupportCurrencyBean
import com.valsalio.didi.utils.BigDecimalUtl
import com.valsalio.didi.utils.EditInputFilter
import com.valsalio.didi.utils.MyToast
import com.valsalio.didi.utils.SpUtil
import com.valsalio.didi.utils.ViewUtil
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

/**
 * Must be hosted by SendRedPacketActivity: several handlers cast requireActivity() to it to read
 * its view model, its intent and to switch packet mode.
 */
class NormalPacketFragment(isGroup: Boolean = false) : BaseFragment() {
    var redPacketViewModel: RedPacketViewModel? = null
    private var conversation: Conversation? = null
    /**
     * Fixed once in init from the constructor argument; every branch between group and one-to-one
     * behaviour reads it.
     */
    var _isGroup: Boolean
    var currentSupportCurrencyBean: SupportCurrencyBean? = null
    /**
     * Per-currency max taken from the selected SupportCurrencyBean; the amount watcher clamps
     * typed input to it, and stays 0.0 until a currency list arrives.
     */
    private var maxAmount: Double = 0.0
    private var currency: String = ""
    private var greeting: String = ""
    /**
     * Group member count as text, read from the current group info in onParseIntent; stays "0" for
     * non-group conversations.
     */
    private var groupPeople = "0"
    /**
     * Per-currency minimum; the send click rejects an amount below it.
     */
    var minAmount: Double = 0.0

    init {
        _isGroup = isGroup
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_normal_packet
    }

    override fun initData() {}

    /**
     * Sets the amount label, hint and count/mode rows for group or one-to-one mode, then wires the
     * mode switch and currency picker clicks.
     */
    override fun initView(rootView: View, savedInstanceState: Bundle?) {
        // The base calls this from onCreateView, before the view is set; onActivityCreated calls it again.
        if (view == null) return
        // Group mode labels the field as a single-packet amount and shows the count and mode rows;
        // one-to-one mode hides both and labels it as the packet amount.
        if (_isGroup) {
            requireView().findViewById<TextView>(R.id.tv_amount_label)?.text =
                getString(R.string.single_amount)
            requireView().findViewById<EditText>(R.id.et_input_total_amount)
                ?.setHint(R.string.please_input_packet_amount)
            requireView().findViewById<LinearLayout>(R.id.ll_group_packet_count)?.visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_packet_mode_normal)?.visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tv_amount_label)?.text =
                getString(R.string.packet_amount)
            requireView().findViewById<LinearLayout>(R.id.ll_group_packet_count)?.visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_packet_mode_normal)?.visibility =
                View.GONE
        }
        //切换拼手气/普通/专属
        requireView().findViewById<TextView>(R.id.tv_change_pin_packet)?.setOnClickListener {
            (requireActivity() as SendRedPacketActivity).changePinPacket()
        }
        //点击选择币种
        requireView().findViewById<LinearLayout>(R.id.ll_current_currency)?.setOnClickListener {
            // Does nothing until the view model has emitted a currency list; the view model itself
            // is only assigned at the end of onActivityCreated.
            redPacketViewModel?.getSupportCurrencies()?.value?.let { list ->
                val currencyIcon = redPacketViewModel?.getIconMap()?.value
                // Mutates the shared list's beans in place: exactly the entry matching the current
                // currency is checked, and each gets its icon from the icon map when one exists.
                list.forEach {
                    it.isChecked = false
                    if (currentSupportCurrencyBean?.currency == it.currency) {
                        it.isChecked = true
                    }
                    if (currencyIcon?.containsKey(it.currency) == true) {
                        it.currencyIcon = currencyIcon[it.currency]
                    }
                }
                val bundle = Bundle()
                bundle.putParcelableArrayList("extra_support_currency", list as ArrayList<out Parcelable>)
                bundle.putParcelable("extra_select_currency", currentSupportCurrencyBean)
                // Request code 100 is the one onActivityResult matches to read back the chosen
                // currency.
                startActivityForResult(RedPacketCurrencySelectActivity::class.java, bundle, 100)
            }
        }

    }

    /**
     * Order matters: views are configured and listeners attached first, and the view model is
     * fetched last, so the observers at the end run against a fully wired view.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView(requireView(), savedInstanceState)
        // Must run after the view exists, because it writes the group member count into
        // tv_group_count.
        onParseIntent()
        requireView().findViewById<EditText>(R.id.et_input_total_amount)
            .addTextChangedListener(object :
                TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                // Enables send only when the amount is non-empty and, in group mode, the count
                // field is non-empty too; then clamps the amount to maxAmount.
                override fun afterTextChanged(editable: Editable?) {
                    val input = editable?.toString() ?: ""
                    val inputAmout = input.toDoubleOrNull() ?: 0.0
                    if (_isGroup) {
                        val groupCount = requireView().findViewById<TextView?>(R.id.tv_send_packet)
                        if (groupCount != null) {
                            groupCount.isEnabled = if (!TextUtils.isEmpty(input)) {
                                !TextUtils.isEmpty(requireView().findViewById<EditText?>(R.id.et_packet_count)?.text.toString())
                            } else {
                                false
                            }
                        }
                    } else {
                        val fastInput = requireView().findViewById<TextView?>(R.id.tv_send_packet)
                        fastInput?.isEnabled = !TextUtils.isEmpty(input)
                    }
                    // Example: with maxAmount 100 and input "150", the field is rewritten to 100
                    // rounded to 8 places; unparsable input counts as 0.0 and is never clamped.
                    if (inputAmout > maxAmount) {
                        // The watcher detaches itself before setText so the rewrite does not call
                        // afterTextChanged again, moves the cursor to the end, then reattaches.
                        requireView().findViewById<EditText?>(R.id.et_input_total_amount)
                            ?.removeTextChangedListener(this)
                        requireView().findViewById<EditText?>(R.id.et_input_total_amount)
                            ?.setText(BigDecimalUtl.round(maxAmount.toString(), 8))
                        requireView().findViewById<EditText?>(R.id.et_input_total_amount)?.setSelection(
                            requireView().findViewById<EditText?>(R.id.et_input_total_amount)?.length()
                                ?: 0
                        )
                        requireView().findViewById<EditText?>(R.id.et_input_total_amount)
                            ?.addTextChangedListener(this)
                    }
                }
            })
        requireView().findViewById<EditText>(R.id.et_packet_count)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                // Mirrors the amount watcher's enabling rule from the count side, then caps the
                // count in group mode.
                override fun afterTextChanged(editable: Editable?) {
                    val input = editable?.toString() ?: ""
                    if (_isGroup) {
                        val groupCount = requireView().findViewById<TextView?>(R.id.tv_send_packet)
                        if (groupCount != null) {
                            groupCount.isEnabled = if (!TextUtils.isEmpty(input)) {
                                !TextUtils.isEmpty(requireView().findViewById<EditText?>(R.id.et_input_total_amount)?.text.toString())
                            } else {
                                false
                            }
                        }
                    }
                    val count = input.toDoubleOrNull() ?: 0.0
                    // Cap is the group size but never above 200: with groupPeople "350" the cap is
                    // 200, with "12" it is 12.
                    var groupTotal = groupPeople.toInt()
                    if (groupTotal > 200) {
                        groupTotal = 200
                    }
                    if (count > groupTotal) {
                        if (_isGroup) {
                            if (editable != null) {
                                // Replacing the text re-enters this watcher once; the new value
                                // equals the cap, so the second pass makes no change.
                                editable.replace(0, editable.length, groupTotal.toString())
                            }
                        }
                    }
                }
            })
        // Validation runs in a fixed order (empty amount, minimum, total maximum, group count,
        // fund password, balance) and the first failure stops the send.
        requireView().findViewById<TextView?>(R.id.tv_send_packet)?.setOnClickListener {
            val input =
                requireView().findViewById<EditText>(R.id.et_packet_count).text.toString()
            // An empty or non-integer count, which includes the hidden count field in one-to-one
            // mode, is treated as 1.
            var count = input.trim().toIntOrNull() ?: 1
            var group = requireView().findViewById<EditText>(R.id.et_packet_greeting)
                .text.toString().trim()
            // An empty greeting falls back to the field's hint text, so a greeting is always sent.
            if (TextUtils.isEmpty(group)) {
                group = requireView().findViewById<EditText>(R.id.et_packet_greeting).hint.toString()
            }
            val amount = requireView().findViewById<EditText>(R.id.et_input_total_amount)
                .text.toString().trim()
            val sendMax = currentSupportCurrencyBean?.max?.toDouble() ?: 0.0
            val sendSumAmount =
                BigDecimalUtl.round((amount.toDoubleOrNull() ?: 0.0), 8)
            if (TextUtils.isEmpty(amount)) {
                return@setOnClickListener
            }
            // Example: with minAmount 0.01 an entered 0.005 shows the minimum toast with the
            // amount rounded to 8 places and the currency code.
            if (sendSumAmount < minAmount) {
                MyToast.showToast(
                    getString(
                        R.string.single_packet_not_below,
                        BigDecimalUtl.round(minAmount.toString(), 8) +
                                currentSupportCurrencyBean?.currency
                    )
                )
                return@setOnClickListener
            }
            // The same max bounds the whole send: in group mode 60 per packet × 2 packets = 120,
            // which fails against a max of 100.
            val totalAmount = sendSumAmount * count
            if (totalAmount > sendMax) {
                MyToast.showToast(
                    getString(
                        R.string.packet_total_max,
                        BigDecimalUtl.round(sendMax.toString(), 8) +
                                currentSupportCurrencyBean?.currency
                    )
                )
                return@setOnClickListener
            }
            if (_isGroup) {
                // Reached only after the amount checks; a parsed count of 0 or below silently
                // stops a group send.
                if (count <= 0) {
                    return@setOnClickListener
                }
            }
            // Without a fund password the user is offered the setup screen instead of paying.
            if (!SpUtil.readUserBean().existFundPassWord) {
                QMUIDialog.MessageDialogBuilder(requireContext())
                    .setMessage(getString(R.string.please_set_pay_password))
                    .addAction(0, R.string.set_now, 0) { dialog, index ->
                        dialog?.dismiss()
                        startActivity(
                            Intent(
                                context,
                                FirstSetTransactionPwdActivity::class.java
                            )
                        )
                    }
                    .addAction(R.string.cancel) { dialog, index ->
                        dialog?.dismiss()
                    }
                    .create()
                    .show()
            } else {
                // Stops when the balances are not loaded (null) or the list is empty.
                if (redPacketViewModel?.getAccountBalances()?.value?.isEmpty() != false) {
                    return@setOnClickListener
                }
                // Set when a parsable balance is below the total; the recharge dialog is shown
                // only if no balance was enough before the loop ended.
                var isEnough = false
                redPacketViewModel?.getAccountBalances()?.value?.let {
                    // Balances whose amount does not parse are skipped; if all are skipped,
                    // neither the payment dialog nor the recharge dialog appears.
                    for (accountBalance in it) {
                        val amount = accountBalance.amount.toDoubleOrNull() ?: continue
                        if (amount >= totalAmount) {
                            val currency = currentSupportCurrencyBean?.currency ?: ""
                            var greeting = group
                            var minAmount = currentSupportCurrencyBean?.min ?: ""
                            // Group sends are ORDINARY packets, one-to-one sends are EXCLUSIVE.
                            val redPacketType = if (_isGroup) {
                                RedPacketType.ORDINARY
                            } else {
                                RedPacketType.EXCLUSIVE
                            }
                            // Receives the total (per-packet amount × count), the currency's max
                            // as a number but its min as the raw string, and the packet count.
                            PayPasswordFragment(
                                totalAmount,
                                currency,
                                greeting,
                                sendMax,
                                minAmount,
                                count,
                                redPacketType
                            )
                                .show(
                                    childFragmentManager,
                                    PayPasswordFragment::class.java.simpleName
                                )
                            // Leaves the let block, not only the loop, so the first sufficient
                            // balance opens payment and skips the recharge dialog.
                            return@let
                        } else {
                            isEnough = true
                        }
                    }
                    if (isEnough) {
                        QMUIDialog.MessageDialogBuilder(requireContext())
                            .setMessage(getString(R.string.account_blance_not_enough))
                            .addAction(R.string.cancel) { dialog, index ->
                                dialog?.dismiss()
                            }
                            .addAction(0, R.string.recharge, 0) { dialog, index ->
                                dialog?.dismiss()
                                //跳转到充值界面
                                startActivity(
                                    Intent(
                                        context,
                                        AssetsActivity::class.java
                                    )
                                )
                            }
                            .create()
                            .show()
                    }
                }
            }
        }
        // Assigned only here, after all listeners are attached; the currency picker click does
        // nothing while this is still null.
        redPacketViewModel =
            (requireActivity() as SendRedPacketActivity).redPacketViewModel
        // Bound to viewLifecycleOwner, so updates stop when the fragment's view is destroyed.
        redPacketViewModel?.getIconMap()?.observe(viewLifecycleOwner, object : Observer<Map<String, String>> {
            override fun onChanged(iconMap: Map<String, String>?) {
                if (iconMap != null) {
                    // Shows the icon of the selected currency; before one is selected, of the first
                    // supported currency, the entry the currency observer selects by default.
                    val icon = iconMap[currentSupportCurrencyBean?.currency
                        ?: redPacketViewModel?.getSupportCurrencies()?.value?.get(0)?.currency ?: ""]
                    if (icon != null) {
                        ViewUtil.changeHeader(
                            (requireView().findViewById<ImageView>(R.id.iv_currency_icon) as ImageView),
                            icon
                        )
                    }
                }
            }
        })
        // Each emission resets the form to the first currency in the list, discarding any earlier
        // pick.
        redPacketViewModel?.getSupportCurrencies()?.observe(viewLifecycleOwner, object : Observer<List<SupportCurrencyBean>> {
            override fun onChanged(list: List<SupportCurrencyBean>?) {
                if (list != null) {
                    // Assumes a non-empty list; the first entry becomes the default selection.
                    currentSupportCurrencyBean = list[0]
                    // Requests the balance for the selected currency so the send click can check
                    // it against the total.
                    redPacketViewModel?.getAccountBalance(currentSupportCurrencyBean?.currency ?: "")
                    requireView().findViewById<TextView?>(R.id.tv_currency_type)?.text =
                        currentSupportCurrencyBean?.currency ?: ""
                    maxAmount = currentSupportCurrencyBean?.max?.toDouble() ?: 0.0
                    minAmount = currentSupportCurrencyBean?.min?.toDouble() ?: 0.0
                    if (_isGroup) {
                        requireView().findViewById<EditText?>(R.id.et_input_total_amount)
                            ?.setHint(R.string.please_input_packet_amount)
                    } else {
                        requireView().findViewById<EditText?>(R.id.et_input_total_amount)
                            ?.setHint(
                                getString(
                                    R.string.max_support,
                                    BigDecimalUtl.round(
                                        currentSupportCurrencyBean?.max,
                                        8
                                    ) + currentSupportCurrencyBean?.currency
                                )
                            )
                    }
                    // BTC amounts allow 8 decimal places, every other currency 4.
                    val editInputFilter = EditInputFilter()
                    editInputFilter.setPOINTER_LENGTH(
                        if ("BTC".equals(currentSupportCurrencyBean?.currency)) {
                            8
                        } else {
                            4
                        }
                    )
                    // Clearing the amount fires the amount watcher, which disables the send button
                    // until a new amount is typed.
                    requireView().findViewById<EditText?>(R.id.et_input_total_amount)?.setText("")
                    val currencyName =
                        requireView().findViewById<EditText?>(R.id.et_input_total_amount)
                    currencyName?.filters = arrayOf(editInputFilter)
                    val currzenyName =
                        requireView().findViewById<TextView>(R.id.tv_currency)
                    currzenyName.setText(currentSupportCurrencyBean?.currency ?: "")

                    redPacketViewModel?.getIconMap()?.value?.get(
                        currentSupportCurrencyBean?.currency ?: ""
                    )?.let {
                        ViewUtil.changeHeader(
                            (requireView().findViewById<ImageView>(R.id.iv_currency_icon) as ImageView),
                            it
                        )
                    }
                }
            }
        })
    }

    /**
     * Reads the conversation from the host activity's intent; for group conversations it loads the
     * member count used to cap packet count.
     */
    private fun onParseIntent() {
        val bundle = (requireActivity() as SendRedPacketActivity).intent
        if (bundle.hasExtra("conversation")) {
            conversation = bundle.getParcelableExtra<Conversation>("conversation")
            if (conversation?.type == Conversation.ConversationType.Group) {
                // Member count comes from the chat manager's current group, not from the
                // conversation itself; missing info leaves "0".
                val info = ChatManager.Instance().getCurrentGroupInfo()
                groupPeople = info?.people ?: "0"
                requireView().findViewById<TextView>(R.id.tv_group_count)?.setText(
                    getString(
                        R.string.group_total,
                        groupPeople
                    )
                )
            }
        }
    }

    /**
     * Applies a currency chosen in the picker with the same steps as the currency observer:
     * balance request, labels, limits, hint, filter, clearing and icon.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only handles the picker launched with code 100 and its result code 200; any other result
        // keeps the current selection.
        if (requestCode == 100 && resultCode == 200) {
            if (data != null) {
                val scb =
                    data.getParcelableExtra<SupportCurrencyBean>("extra_support_currency")
                // Assigned before the null check, so a result without the extra clears the current
                // selection while leaving the old limits and labels.
                currentSupportCurrencyBean = scb
                if (scb != null) {
                    redPacketViewModel?.getAccountBalance(scb.currency)
                    requireView().findViewById<TextView?>(R.id.tv_currency_type)?.text =
                        scb.currency
                    maxAmount = scb.max?.toDouble() ?: 0.0
                    minAmount = scb.min?.toDouble() ?: 0.0
                    if (_isGroup) {
                        requireView().findViewById<EditText?>(R.id.et_input_total_amount)
                            ?.setHint(R.string.please_input_packet_amount)
                    } else {
                        requireView().findViewById<EditText?>(R.id.et_input_total_amount)
                            ?.setHint(
                                getString(
                                    R.string.max_support,
                                    BigDecimalUtl.round(scb.max, 8) + scb.currency
                                )
                            )
                    }
                    // Same decimal rule as the observer: 8 places for BTC, 4 otherwise.
                    val editInputFilter = EditInputFilter()
                    editInputFilter.setPOINTER_LENGTH(
                        if ("BTC".equals(scb.currency)) {
                            8
                        } else {
                            4
                        }
                    )
                    requireView().findViewById<EditText?>(R.id.et_input_total_amount)
                        ?.setFilters(arrayOf(editInputFilter))
                    // Here the filter is set before clearing, the opposite order to the observer;
                    // either way the emptied field disables the send button.
                    requireView().findViewById<EditText?>(R.id.et_input_total_amount)?.setText("")
                    requireView().findViewById<TextView?>(R.id.tv_currency)?.text = scb.currency
                    redPacketViewModel?.getIconMap()?.value?.get(scb.currency)?.run {
                        ViewUtil.changeHeader(
                            (requireView().findViewById<ImageView>(R.id.iv_currency_icon) as ImageView),
                            this
                        )
                    }
                }

            }
        }
    }

}
