/*
 * Runs the screen for sending a lucky red packet, where the user picks a currency, enters a total
 * amount, a packet count and a greeting, and then confirms with a pay password. The supported
 * currencies and balances come from the host activity's RedPacketViewModel. Its currency observer
 * and onActivityResult both set the selected bean and the maxAmount/minAmount limits. The text
 * watchers and the send click handler read those limits. The send handler checks the fields in a
 * fixed order (empty input, count, per-packet minimum, total maximum, fund password, balance)
 * before it opens PayPasswordFragment with RedPacketType.LUCKY.
 */
package com.valsalio.didi.main.im.fragments

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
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
import com.valsalio.didi.main.im.message.RedPacketViewModel
import com.valsalio.didi.model.Conversation
import com.valsalio.didi.model.SupportCurrencyBean
import com.valsalio.didi.utils.BigDecimalUtl
import com.valsalio.didi.utils.EditInputFilter
import com.valsalio.didi.utils.ViewUtil
import com.valsalio.didi.main.im.message.RedPacketType
import com.valsalio.didi.utils.MyToast
import com.valsalio.didi.utils.SpUtil
import com.valsalio.didi.main.me.assets.AssetsActivity
import com.valsalio.didi.main.me.transactionPwd.FirstSetTransactionPwdActivity
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

class PinPacketFragment : BaseFragment() {
    /**
     * Upper bound the amount watcher clamps typed input to, taken from the selected bean's max; it
     * stays 0.0 until a currency is set, so any positive input is clamped until then.
     */
    private var maxAmount = 0.0
    var minAmount = 0.0
    /**
     * Selected currency, null until the first support-currency emission; the click handler falls
     * back to 0.0 for its max and "" for its currency and min when it is null.
     */
    var currentSupportCurrencyBean: SupportCurrencyBean? = null
    /**
     * Stays null until onActivityCreated copies it from the host activity, so the currency-row
     * click before then does nothing.
     */
    var redPacketViewModel: RedPacketViewModel? = null
    private var conversation: Conversation? = null
    private var currency = ""
    private var greeting = ""
    private var groupId = ""
    /**
     * Member count kept as a string and parsed with toInt in the count watcher; for a non-group
     * conversation it stays "0", so any positive count is replaced by "0".
     */
    private var groupPeople = "0"
    override fun getLayoutResId(): Int {
        return R.layout.fragment_pin_packet
    }

    /**
     * Sets the total-amount label, shows the pin marker and wires the switch to the normal packet
     * and the currency picker; it looks views up through the fragment's view.
     */
    override fun initView(rootView: View, savedInstanceState: Bundle?) {
        (view?.findViewById<View?>(R.id.tv_amount_label) as TextView?)?.text = getString(R.string.total_amount)
        (view?.findViewById<View?>(R.id.tv_pin) as TextView?)?.visibility = View.VISIBLE
        (view?.findViewById<View?>(
            R.id.tv_change_normal_packet) as TextView?)?.setOnClickListener {
            (requireActivity() as SendRedPacketActivity).changeNormalPacket(true)
        }
        (view?.findViewById<View?>(R.id.ll_current_currency) as LinearLayout?)?.setOnClickListener {
            // Reads the list's current value only; if no currencies have loaded yet, the tap does
            // nothing.
            val supportCurrencies = redPacketViewModel?.getSupportCurrencies()?.value
            if (supportCurrencies != null) {
                val iconMap = redPacketViewModel?.getIconMap()?.value
                // Resets every isChecked flag so that only the entry matching the current
                // selection is checked, and copies icons from the icon map when it has that
                // currency.
                for (supportCurrencyBean in supportCurrencies) {
                    supportCurrencyBean.isChecked = false
                    if (currentSupportCurrencyBean?.currency == supportCurrencyBean.currency) {
                        supportCurrencyBean.isChecked = true
                    }
                    val tempCurrency = supportCurrencyBean.currency
                    if (iconMap != null && iconMap.containsKey(tempCurrency)) {
                        supportCurrencyBean.currencyIcon = iconMap[tempCurrency]
                    }
                }
                val bundle = Bundle()
                bundle.putParcelableArrayList("extra_support_currency",
                    supportCurrencies as ArrayList<SupportCurrencyBean>)
                bundle.putParcelable("extra_select_currency", currentSupportCurrencyBean)
                // Request code 100 is the one onActivityResult accepts.
                startActivityForResult(RedPacketCurrencySelectActivity::class.java, bundle, 100)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initView ignores rootView and reads the fragment's own view, which is set only from here on.
        // onParseIntent must run before the watchers, because the count watcher reads groupPeople.
        initView(requireView(), savedInstanceState)
        onParseIntent()
        (view?.findViewById<View?>(R.id.et_input_total_amount) as EditText?)?.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            // The send button is enabled only when both the amount and the count fields are
            // non-empty.
            override fun afterTextChanged(editable: Editable?) {
                val s = editable?.toString() ?: ""
                var isEnabled = false
                if (!TextUtils.isEmpty(s)) {
                    val packetCount = view?.findViewById<View?>(R.id.et_packet_count) as EditText?
                    isEnabled = !TextUtils.isEmpty(packetCount?.text.toString())
                }
                (view?.findViewById<View?>(R.id.tv_send_packet) as TextView?)?.isEnabled = isEnabled
                // Text that does not parse counts as 0.0, so it never triggers the clamp.
                val amount = s.toDoubleOrNull() ?: 0.0
                // Example: maxAmount 50 and input "80" replaces the text with 50 rounded to 8
                // places; the listener is detached during setText so the replacement does not
                // re-enter this watcher, and the cursor moves to the end.
                if (amount > maxAmount) {
                    (view?.findViewById<View?>(R.id.et_input_total_amount) as EditText?)?.removeTextChangedListener(
                        this)
                    (view?.findViewById<View?>(R.id.et_input_total_amount) as EditText?)?.setText(
                        BigDecimalUtl.round(
                            maxAmount.toString(),
                            8))
                    (view?.findViewById<View?>(
                        R.id.et_input_total_amount) as EditText?)?.setSelection((view?.findViewById<View?>(
                        R.id.et_input_total_amount) as EditText?)!!.length())
                    (view?.findViewById<View?>(R.id.et_input_total_amount) as EditText?)?.addTextChangedListener(
                        this)
                }
            }
        })
        (view?.findViewById<View?>(R.id.et_packet_count) as EditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                val s = editable?.toString() ?: ""
                (view?.findViewById<View?>(R.id.tv_send_packet) as TextView?)?.isEnabled =
                    !TextUtils.isEmpty(s) && !TextUtils.isEmpty((view?.findViewById<View?>(R.id.et_input_total_amount) as EditText?)?.text.toString())
                // Parsed as a double, so a non-numeric count counts as 0 and is never clamped.
                val count = s.toDoubleOrNull() ?: 0.0
                // The packet count may not exceed the group size, and never more than 200
                var maxNum = groupPeople.toInt()
                // Example: a group of 350 gives maxNum 200, so typing 250 becomes "200".
                if (maxNum > 200) maxNum = 200
                if (count > maxNum && editable != null) {
                    // Replacing the editable calls this watcher again, but the new value equals
                    // maxNum, so the second pass changes nothing.
                    editable.replace(0, editable.length, maxNum.toString())
                }
            }
        })
        (view?.findViewById<View?>(R.id.tv_send_packet) as TextView?)?.setOnClickListener {
            val inputCount = (view?.findViewById<View?>(R.id.et_packet_count) as EditText).text.toString().trim()
            // A count that is not an integer becomes 0 and is rejected by the count check below.
            val count = inputCount.toIntOrNull() ?: 0
            var inputGreeting = (view?.findViewById<View?>(R.id.et_packet_greeting) as EditText).text.toString().trim()
            if (TextUtils.isEmpty(inputGreeting)) {
                // An empty greeting falls back to the field's hint text.
                inputGreeting = (view?.findViewById<View?>(R.id.et_packet_greeting) as EditText).hint.toString()
            }
            val inputTotal = (view?.findViewById<View?>(R.id.et_input_total_amount) as EditText).text.toString().trim()
            // The total's ceiling comes from the selected bean, which is separate from maxAmount;
            // with no selection it is 0.0, and any positive total then fails the max check.
            val userMax = currentSupportCurrencyBean?.max?.toDouble() ?: 0.0
            val userMaxAmount = inputTotal.toDoubleOrNull() ?: 0.0
            // The total is rounded to 8 decimals before every comparison and before it is passed
            // on.
            val totalAmount = BigDecimalUtl.round(userMaxAmount, 8)
            // Empty input returns without a message.
            if (TextUtils.isEmpty(inputTotal)) {
                return@setOnClickListener
            }
            if (count <= 0) {
                return@setOnClickListener
            }
            // Average per packet, for example total 1.0 over 4 packets gives 0.25; with minAmount
            // 0.5 this shows the minimum toast.
            val singleAmount = totalAmount / count
            if (singleAmount < minAmount) {
                val s = BigDecimalUtl.round(minAmount.toString(), 8)
                MyToast.showToast(getString(R.string.single_packet_not_below,
                        s + currentSupportCurrencyBean?.currency))
                return@setOnClickListener
            }
            if (totalAmount > userMax) {
                MyToast.showToast(getString(R.string.packet_total_max,
                        BigDecimalUtl.round(userMax.toString(), 8) + currentSupportCurrencyBean?.currency))
                return@setOnClickListener
            } else if (!SpUtil.readUserBean().existFundPassWord) {
                QMUIDialog.MessageDialogBuilder(requireContext())
                        .setMessage(getString(R.string.please_set_pay_password))
                        .addAction(0, R.string.set_now, 0,
                                QMUIDialogAction.ActionListener { dialog, _ ->
                                    dialog?.dismiss()
                                    startActivity(
                                            Intent(context, FirstSetTransactionPwdActivity::class.java))
                                })
                        .addAction(R.string.cancel,
                                QMUIDialogAction.ActionListener { dialog, _ -> dialog?.dismiss() })
                        .create().show()
                return@setOnClickListener
            }
            // Balances are filled through getAccountBalance, which is called whenever a currency
            // is selected; without them the tap returns silently.
            val balanceList = redPacketViewModel?.getAccountBalances()?.value
            if (balanceList == null || balanceList.isEmpty()) {
                return@setOnClickListener
            }
            var isCanShow = false
            // Each entry is checked in order, with no currency match in this loop; the first
            // parsable balance covering the total opens the password dialog, and unparsable
            // amounts are skipped.
            for (bean in balanceList) {
                val balance = bean.amount.toDoubleOrNull()
                if (balance != null) {
                    if (balance >= totalAmount) {
                        // The dialog receives the rounded total, the currency, the greeting, the
                        // max, the min string and the count, and it is shown in the child fragment
                        // manager.
                        val dialog = PayPasswordFragment(totalAmount, currentSupportCurrencyBean?.currency ?: "",
                            inputGreeting, userMax, currentSupportCurrencyBean?.min ?: "", count,
                            RedPacketType.LUCKY)
                        dialog.show(childFragmentManager, PayPasswordFragment::class.java.simpleName)
                        return@setOnClickListener
                    }
                    // Reached only for a parsable balance below the total, so the recharge dialog
                    // appears only when at least one balance parsed and none was enough.
                    isCanShow = true
                }
            }
            if (isCanShow) {
                QMUIDialog.MessageDialogBuilder(requireContext())
                    .setMessage(getString(R.string.account_blance_not_enough))
                    .addAction(R.string.cancel, QMUIDialogAction.ActionListener { dialog, _ ->
                        dialog?.dismiss()
                    })
                    .addAction(0, R.string.recharge, 0,
                        QMUIDialogAction.ActionListener { dialog, _ ->
                            dialog?.dismiss()
                            startActivity(
                                Intent(context, AssetsActivity::class.java))
                        })
                    .create().show()
            }
        }
        // Observers are bound to viewLifecycleOwner, so they stop when the fragment's view is
        // destroyed.
        redPacketViewModel = (requireActivity() as SendRedPacketActivity).redPacketViewModel
        if (redPacketViewModel != null) {
            // The icon lookup uses the selected currency, or the first supported one if none is
            // selected yet.
            redPacketViewModel?.getIconMap()?.observe(viewLifecycleOwner, Observer {
                if (it != null) {
                    val iconPath: String?
                    val currency = currentSupportCurrencyBean?.currency
                        ?: redPacketViewModel?.getSupportCurrencies()?.value?.get(0)?.currency ?: ""
                    iconPath = it[currency]
                    if (iconPath != null) {
                        ViewUtil.changeHeader((view?.findViewById<View?>(R.id.iv_currency_icon) as ImageView),
                                iconPath)
                    }
                }
            })
        }
        if (redPacketViewModel != null) {
            // Every emission resets the selection to the first entry, replacing a currency picked
            // earlier, requests its balance and reapplies the limits, hint and input filter.
            redPacketViewModel?.getSupportCurrencies()?.observe(viewLifecycleOwner, Observer {
                if (it != null) {
                    val bean = it[0]
                    currentSupportCurrencyBean = bean
                    redPacketViewModel?.getAccountBalance(bean.currency)
                    (view?.findViewById<View?>(R.id.tv_currency_type) as TextView).setText(bean.currency)
                    maxAmount = bean.max?.toDouble() ?: 0.0
                    minAmount = bean.min?.toDouble() ?: 0.0
                    (view?.findViewById<View?>(R.id.et_input_total_amount) as EditText).hint = getString(
                            R.string.max_support, BigDecimalUtl.round(bean.max, 8) + bean.currency)
                    val filter = EditInputFilter()
                    // The filter's POINTER_LENGTH is 8 for BTC and 4 for every other currency.
                    filter.setPOINTER_LENGTH(if ("BTC" == bean.currency) 8 else 4)
                    (view?.findViewById<View?>(R.id.et_input_total_amount) as EditText?)?.filters = arrayOf<InputFilter>(filter)
                    (view?.findViewById<View?>(R.id.tv_currency) as TextView).setText(bean.currency)
                    val iconPath = redPacketViewModel?.getIconMap()?.value?.get(bean.currency)
                    if (iconPath != null) {
                        ViewUtil.changeHeader((view?.findViewById<View?>(
                                R.id.iv_currency_icon) as ImageView), iconPath)
                    }
                }
            })
        }
    }

    override fun initData() {}
    /**
     * Reads the host activity's intent; only a group conversation updates groupPeople, which comes
     * from ChatManager's current group info, defaulting to "0".
     */
    private fun onParseIntent() {
        val intent = (requireActivity() as SendRedPacketActivity).intent
        if (intent.hasExtra("conversation")) {
            conversation = intent.getParcelableExtra("conversation")
            if (conversation?.type == Conversation.ConversationType.Group) {
                val manager = ChatManager.Instance()
                val currentGroupInfo = manager.currentGroupInfo
                groupPeople = currentGroupInfo?.people ?: "0"
                (view?.findViewById<View?>(R.id.tv_group_count) as TextView?)?.text = getString(
                        R.string.group_total, groupPeople)
            }
        }
    }

    /**
     * Applies a currency chosen in RedPacketCurrencySelectActivity in the same way the
     * support-currency observer applies the first entry.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 100 with result code 200 and a data intent is handled; the chosen bean
        // comes back under the same key used for the outgoing list.
        if (requestCode == 100 && resultCode == 200 && data != null) {
            val extra: SupportCurrencyBean? = data.getParcelableExtra("extra_support_currency")
            // Assigned before the null check, so a missing extra clears the selection and leaves
            // the limits and views unchanged.
            currentSupportCurrencyBean = extra
            if (extra != null) {
                redPacketViewModel?.getAccountBalance(extra.currency)
                (view?.findViewById<View?>(R.id.tv_currency_type) as TextView).setText(extra.currency)
                maxAmount = extra.max?.toDouble() ?: 0.0
                minAmount = extra.min?.toDouble() ?: 0.0
                (view?.findViewById<View?>(R.id.et_input_total_amount) as EditText).hint = getString(
                        R.string.max_support, (BigDecimalUtl.round(extra.max, 8)) + extra.currency)
                val filter = EditInputFilter()
                filter.setPOINTER_LENGTH(if ("BTC" == extra.currency) 8 else 4)
                (view?.findViewById<View?>(R.id.et_input_total_amount) as EditText?)?.filters = arrayOf<InputFilter>(filter)
                (view?.findViewById<View?>(R.id.et_input_total_amount) as EditText?)?.setText("")
                (view?.findViewById<View?>(R.id.tv_currency) as TextView).setText(extra.currency)
                val iconPath = redPacketViewModel?.getIconMap()?.value?.get(extra.currency)
                if (iconPath != null) {
                    ViewUtil.changeHeader((view?.findViewById<View?>(R.id.iv_currency_icon) as ImageView),
                            iconPath)
                }
            }
        }
    }
}
