/*
 * Collects a 6-digit payment password for a red packet and sends it, from a dialog the user cannot
 * cancel. The dialog must be hosted by SendRedPacketActivity. On start it reads the target
 * conversation from that activity's intent, shows the rounded total and takes the activity's
 * RedPacketViewModel. The view model's balance list preselects a paying account, and its
 * selected-account value keeps the account label current. Pressing pay hashes the password with
 * Md5Util.md5Decode and calls sendRedPacket with this fragment as the IRedPacketView for loading
 * state and errors. A true value from getRedPacketId closes the activity with RESULT_OK.
 */
package com.valsalio.didi.main.im.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import com.valsalio.didi.R
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.http.ApiException
import com.valsalio.didi.main.im.SendRedPacketActivity
import com.valsalio.didi.main.im.message.IRedPacketView
import com.valsalio.didi.main.im.message.RedPacketType
import com.valsalio.didi.main.im.message.RedPacketViewModel
import com.valsalio.didi.main.me.transactionPwd.FirstSetTransactionPwdActivity
import com.valsalio.didi.main.me.transactionPwd.TransactionPwdActivity
import com.valsalio.didi.model.AccountBalance
import com.valsalio.didi.model.Conversation
import com.valsalio.didi.utils.BigDecimalUtl
import com.valsalio.didi.utils.Md5Util
import com.valsalio.didi.utils.MyToast
import com.valsalio.didi.view.PwdEditText
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

/**
 * All packet details arrive through the constructor and are held only in these fields; none are
 * put into the fragment's arguments.
 */
class PayPasswordFragment(
    private var _inputTotalAmount: Double = 0.0,
    private var _currency: String = "",
    private var _greeting: String = "",
    private var _maxAmount: Double = 0.0,
    private var _minAmount: String = "",
    private var _packetCount: Int = 1,
    private var redPacketType: RedPacketType = RedPacketType.EXCLUSIVE
) : DialogFragment(), View.OnClickListener, IRedPacketView {
    private var groupId: String = "" // 群id
    /**
     * Filled only for a single-chat conversation; for groups it stays empty while groupId is
     * filled.
     */
    private var exclusiveIds: String = ""

    private var conversation: Conversation? = null
    private var redPacketViewModel: RedPacketViewModel? = null
    /**
     * The account whose accountType is sent with the payment. It is set by the preselection and
     * overwritten whenever the view model's selected account is set.
     */
    private var currentAccountBalance: AccountBalance? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            DialogFragment.STYLE_NO_FRAME,
            R.style.loadingDialog
        )
        this.isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pay_password, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Restored by the system, the dialog has lost what its opener handed it, so it closes.
        if (savedInstanceState != null) return dismissAllowingStateLoss()
        // Has to run here so that exclusiveIds or groupId is filled before the pay button can be
        // pressed.
        onParseIntent()
        requireView().findViewById<TextView>(R.id.tv_currency_amount)
            .text =
            BigDecimalUtl.round(_inputTotalAmount.toString(), 8) + _currency
        requireView().findViewById<ImageView>(R.id.iv_close)?.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_pay_account)?.setOnClickListener(this)
        requireView().findViewById<Button>(R.id.payButton).setOnClickListener(this)
        requireView().findViewById<PwdEditText>(R.id.et_pay_password)
            ?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // Pay is enabled only at exactly 6 characters; shorter input or a cleared field
                // disables it again.
                override fun afterTextChanged(s: Editable?) {
                    requireView().findViewById<Button>(R.id.payButton)!!.isEnabled =
                        (s != null && s.length == 6)
                }

            })

        // The cast throws if the dialog is shown over any other activity, since both the view
        // model and the conversation come from that activity.
        val sendRedPacketActivity = requireActivity() as SendRedPacketActivity
        redPacketViewModel = sendRedPacketActivity.redPacketViewModel
        redPacketViewModel?.getAccountBalances()?.observe(viewLifecycleOwner,
            object : Observer<List<AccountBalance>> {
                override fun onChanged(t: List<AccountBalance>?) {
                    if (null != t) {
                        // Preselect the first account whose balance covers the total
                        for (ab in t) {
                            // Uses the raw balance, whereas PayModeFragment rounds to 8 places
                            // before comparing. If no balance covers the total, nothing is
                            // preselected here.
                            if (ab.amount.toDouble() >= _inputTotalAmount) {
                                ab.isChecked = true
                                currentAccountBalance = ab
                                redPacketViewModel?.setSelectAccount(ab)
                                requireView().findViewById<TextView>(R.id.tv_pay_account).text =
                                    ab.accountName + " >"
                                break
                            }
                        }
                    }
                }

            })

        // Treated as the send result: on true, the success toast is shown and the hosting
        // activity, not just this dialog, finishes with RESULT_OK.
        redPacketViewModel?.getRedPacketId()?.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                if (t!!) {
                    MyToast.showToast(R.string.add_friend_send_success)
                    sendRedPacketActivity.setResult(Activity.RESULT_OK)
                    sendRedPacketActivity.finish()
                }
            }

        })

        // Fires whenever the view model's selected account is set, including by the preselection
        // above. This keeps the label and currentAccountBalance in step.
        redPacketViewModel?.getSelectAccount()?.observe(viewLifecycleOwner,
            object : Observer<AccountBalance> {
                override fun onChanged(t: AccountBalance?) {
                    currentAccountBalance = t
                    requireView().findViewById<TextView>(R.id.tv_pay_account).text =
                        currentAccountBalance!!.accountName + " >"
                }

            })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> {
                dismissAllowingStateLoss()
            }

            R.id.tv_pay_account -> {
                // Opened in the child fragment manager with the same total, so its list treats the
                // same accounts as able to pay.
                var payModeFragment = PayModeFragment(_inputTotalAmount)
                payModeFragment.show(
                    childFragmentManager,
                    PayModeFragment::class.java.simpleName
                )
            }

            R.id.payButton -> {
                // Disabled at once to block a second send; showLoading keeps it off and
                // dismissLoading turns it back on.
                v?.isEnabled = false
                val password = requireView().findViewById<PwdEditText>(R.id.et_pay_password).text.toString()
                val paymentPassword = Md5Util.md5Decode(password)
                // An ORDINARY packet sends the per-packet amount: a total of 10.0 split into 4
                // packets sends 2.5. Every other type sends the full total.
                var amount = if (redPacketType == RedPacketType.ORDINARY) {
                    _inputTotalAmount / _packetCount
                } else {
                    _inputTotalAmount
                }
                // Passes this fragment as the IRedPacketView, which is where showLoading,
                // dismissLoading and showError are implemented.
                redPacketViewModel?.sendRedPacket(
                    currentAccountBalance?.accountType.toString(),
                    amount,
                    _currency,
                    exclusiveIds,
                    _greeting,
                    groupId,
                    _maxAmount.toString(),
                    _minAmount ?: "0.00",
                    paymentPassword,
                    redPacketType.name,
                    _packetCount,
                    this
                )
            }
        }
    }


    /**
     * 读取传入的会话，单聊时取专属接收者id，否则取群id
     */
    private fun onParseIntent() {
        val sendRedPacketActivity = requireActivity() as SendRedPacketActivity
        val intent = sendRedPacketActivity.intent
        // Without the "conversation" extra, both exclusiveIds and groupId stay empty strings.
        if (intent.hasExtra("conversation")) {
            this.conversation =
                intent.getParcelableExtra("conversation") as Conversation?

            val conversationIds = this.conversation?.targetId
            // Any type other than Single, including a null conversation, fills groupId instead.
            if (this.conversation?.type == Conversation.ConversationType.Single) {
                exclusiveIds = conversationIds.toString()
            } else {
                groupId = conversationIds.toString()
            }
        }
    }

    /**
     * Only three error codes get a dialog; any other code is ignored here and shows no message.
     * 010401 offers to open FirstSetTransactionPwdActivity, 010310 offers TransactionPwdActivity
     * or a retry, and 010307 only shows the message.
     */
    override fun showError(e: ApiException) {
        when (e.errCode) {
            "010401" -> {
                QMUIDialog.MessageDialogBuilder(
                    requireContext()
                ).setMessage(e.errMsg).addAction(
                    0,
                    R.string.set_now,
                    0,
                    object : QMUIDialogAction.ActionListener {
                        override fun onClick(dialog: QMUIDialog?, index: Int) {
                            dialog?.dismiss()
                            // Both the message dialog and this payment dialog close before the
                            // password setup screen opens.
                            dismissAllowingStateLoss()
                            startActivity(
                                Intent(
                                    context,
                                    FirstSetTransactionPwdActivity::class.java
                                )
                            )
                        }
                    }
                ).addAction(R.string.cancel, object : QMUIDialogAction.ActionListener {
                    override fun onClick(dialog: QMUIDialog?, index: Int) {
                        dialog?.dismiss()
                    }
                }).create().show()
            }

            "010310" -> {
                QMUIDialog.MessageDialogBuilder(
                    requireContext()
                ).setMessage(e.errMsg)
                    .addAction(
                        R.string.forget_password,
                        object : QMUIDialogAction.ActionListener {
                            override fun onClick(dialog: QMUIDialog?, index: Int) {
                                dialog?.dismiss()
                                // Closes the payment dialog as well as the message before opening
                                // TransactionPwdActivity, as in the 010401 case.
                                dismissAllowingStateLoss()
                                startActivity(
                                    Intent(
                                        context,
                                        TransactionPwdActivity::class.java
                                    )
                                )
                            }
                        })
                    .addAction(
                        0,
                        R.string.retry,
                        0,
                        object : QMUIDialogAction.ActionListener {
                            override fun onClick(dialog: QMUIDialog?, index: Int) {
                                dialog?.dismiss()
                            }

                        }).create().show()
            }

            "010307" -> {
                QMUIDialog.MessageDialogBuilder(
                    requireContext()
                ).setMessage(e.errMsg).addAction(
                    R.string.sure, object : QMUIDialogAction.ActionListener {
                        override fun onClick(dialog: QMUIDialog?, index: Int) {
                            dialog?.dismiss()
                        }
                    }
                ).create().show()
            }
        }
    }

    /**
     * Disables pay and shows the host's loading dialog; the host must be a BaseActivity for the
     * cast to succeed.
     */
    override fun showLoading() {
        requireView().findViewById<Button>(R.id.payButton)?.isEnabled = false
        (requireActivity() as BaseActivity).showLoadingDialog()
    }

    /**
     * Re-enables pay, undoing the disable from onClick and showLoading, then hides the host's
     * loading dialog.
     */
    override fun dismissLoading() {
        requireView().findViewById<Button>(R.id.payButton)?.isEnabled = true
        (requireActivity() as BaseActivity).dismissLoadingDialog()
    }
}
