/*
 * A dialog that opens a red packet message and cannot be cancelled by back or an outside tap. What
 * it shows comes from constructor values kept in fields, not from arguments, so a copy restored by
 * the system dismisses itself. openRedPacketStatus fills in the sender, picks the text and
 * controls from the status string, and writes the matching status back through the
 * ConversationFragment's MessageViewModel. It also wires the open button to
 * RedPacketViewModel.receiveRedPacket. A successful receive or a tap on the record link ends in
 * showReceiveResult, which starts OpenedRedPacketActivity and closes the dialog.
 */
package com.valsalio.didi.main.im.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider

import com.valsalio.didi.R
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.base.mvp.IView
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.main.im.OpenedRedPacketActivity
import com.valsalio.didi.main.im.message.MessageStatus
import com.valsalio.didi.main.im.message.MessageViewModel
import com.valsalio.didi.main.im.message.RedPacketStatusType
import com.valsalio.didi.main.im.message.RedPacketViewModel
import com.valsalio.didi.model.Conversation
import com.valsalio.didi.model.Message
import com.valsalio.didi.model.RedPacketRecord
import com.valsalio.didi.model.RedPacketStatus
import com.valsalio.didi.utils.GlideUtils
import com.valsalio.didi.utils.SpUtil

/**
 * Every parameter has a default, so Kotlin also generates the no-argument constructor used when
 * the system recreates the fragment; such an instance holds only nulls and defaults.
 */
class OpenRedPacketFragment(redPacketStatus: RedPacketStatus? = null, remark: String = "", redPacketRecord: RedPacketRecord? = null, isSingle: Boolean = false, message: Message? = null, conversation: Conversation? = null, fragment: ConversationFragment? = null) : DialogFragment(), IView {

    /**
     * These are set when the packet is found expired or finished and are passed as extras to
     * OpenedRedPacketActivity.
     */
    private var receiveMineExpired = false
    private var receiveMineEnd = false

    /**
     * These copies are not saved to any Bundle, which is why a restored instance dismisses itself
     * in onActivityCreated.
     */
    private var _redPacketStatus: RedPacketStatus? = redPacketStatus
    private var _remark: String? = remark
    private var _redPacketRecord: RedPacketRecord? = redPacketRecord
    private var _isSingle: Boolean = isSingle
    private var _message: Message? = message
    private var _conversation: Conversation? = conversation
    private var _fragment: ConversationFragment? = fragment


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.loadingDialog)
        // With cancel disabled, the dialog closes only through iv_close or through
        // showReceiveResult.
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the DialogFragment attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_open_red_packet, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Restored by the system, the dialog has lost what its opener handed it, so it closes.
        if (savedInstanceState != null) return dismissAllowingStateLoss()

        val viewModel =
            ViewModelProvider(this)[RedPacketViewModel::class.java]

        // Scoping to the ConversationFragment shares its MessageViewModel, so status updates reach
        // the conversation's instance; _fragment must be set by the opener or !! throws.
        val messageViewModel =
            ViewModelProvider(_fragment!!)[MessageViewModel::class.java]

        requireView().findViewById<ImageView>(R.id.iv_close)?.apply { setOnClickListener { dismissAllowingStateLoss() } }
        openRedPacketStatus(messageViewModel, viewModel)

        // Only a true value opens the results; observing with viewLifecycleOwner stops delivery
        // once the view is destroyed.
        viewModel.receivePacketSuccess().observe(viewLifecycleOwner, {
            if (it) {
                showReceiveResult()
            }
        })

    }

    private fun openRedPacketStatus(
        messageViewModel: MessageViewModel,
        viewModel: RedPacketViewModel
    ) {
        // With either value missing, no sender info is shown and neither the open button nor the
        // record link gets a listener; only iv_close works.
        if (_redPacketStatus == null || _redPacketRecord == null) return

        val sendUserImg = _redPacketRecord!!.sendUserImg
        val sendUserName = _redPacketRecord!!.sendUserName
        GlideUtils.loadCircle(requireView().findViewById<ImageView>(R.id.imageView3), sendUserImg)

        val tvS = requireView().findViewById<TextView>(R.id.textView11)
        val sendPacketStr = getString(R.string.sb_red_packet,  sendUserName)
        tvS.text = sendPacketStr

        // Statuses are compared as strings against the constant names of RedPacketStatusType.
        if (_redPacketStatus!!.redPacketStatus == RedPacketStatusType.isOK.name) {
            // In the open state, the record link appears only for a group packet sent by the
            // current user, i.e. sendUserId equals SpUtil.getUserId().
            if (!_isSingle && _redPacketRecord!!.sendUserId == SpUtil.getUserId())
                requireView().findViewById<TextView>(R.id.tv_show_record).visibility =
                    View.VISIBLE
            // Only this branch makes imageView6 visible; the other branches leave it as the layout
            // sets it.
            requireView().findViewById<ImageView>(R.id.imageView6).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.textView14).text = _remark
        } else if (_redPacketStatus!!.redPacketStatus == RedPacketStatusType.isReceived.name) {
            requireView().findViewById<TextView>(R.id.textView14).text =
                getString(R.string.received_packet)
            requireView().findViewById<TextView>(R.id.tv_show_record).visibility =
                View.VISIBLE
            // Each known status is also written back to the message, which must be non-null here.
            messageViewModel.updateRedMessageStatus(
                _message!!,
                MessageStatus.Recevied.value()
            )
        } else if (_redPacketStatus!!.redPacketStatus == RedPacketStatusType.isExpired.name) {
            requireView().findViewById<TextView>(R.id.textView14).text =
                getString(R.string.packet_is_expired)
            requireView().findViewById<TextView>(R.id.tv_show_record).visibility =
                View.VISIBLE
            receiveMineExpired = true
            messageViewModel.updateRedMessageStatus(
                _message!!,
                MessageStatus.Expired.value()
            )
        } else if (_redPacketStatus!!.redPacketStatus == RedPacketStatusType.isEnd.name) {
            requireView().findViewById<TextView>(R.id.textView14).text =
                getString(R.string.packet_is_finish)
            requireView().findViewById<TextView>(R.id.tv_show_record).visibility =
                View.VISIBLE
            receiveMineEnd = true
            messageViewModel.updateRedMessageStatus(
                _message!!,
                MessageStatus.End.value()
            )
        } else {
            // An unrecognised status hides the text line and does not touch the message.
            requireView().findViewById<TextView>(R.id.textView14).visibility = View.GONE
        }

        // This listener is attached for every status, but it can only be tapped where imageView6
        // is visible.
        requireView().findViewById<ImageView>(R.id.imageView6)

            .setOnClickListener {
                // The message is marked received before the request is sent, whatever the
                // request's outcome.
                messageViewModel.updateRedMessageStatus(
                    _message!!,
                    MessageStatus.Recevied.value()
                )
                val redPacketStatus = _redPacketStatus!!
                // The fragment itself is passed as the IView, which gives showLoading and
                // dismissLoading below their part in the request.
                viewModel.receiveRedPacket(redPacketStatus.redPacketId,
                        object : BaseObserver<RedPacketRecord?>(this@OpenRedPacketFragment) {
                            override fun onSuccess(data: RedPacketRecord?) {
                                // A null result changes nothing.
                                data?.let {
                                    // If the packet ran out meanwhile, the dialog stays open: it
                                    // shows the finished text and the record link, hides the open
                                    // button, sets receiveMineEnd and overwrites the message
                                    // status with End.
                                    if (it.redPacketStatus == RedPacketStatusType.isEnd.name) {
                                        requireView().findViewById<TextView>(R.id.textView14).text =
                                                getString(R.string.packet_is_finish)
                                        requireView().findViewById<TextView>(R.id.tv_show_record)
                                                ?.visibility = View.VISIBLE
                                        requireView().findViewById<ImageView>(R.id.imageView6)?.visibility =
                                                View.GONE
                                        receiveMineEnd = true
                                        messageViewModel.updateRedMessageStatus(
                                                _message!!,
                                                MessageStatus.End.value()
                                        )
                                    } else {
                                        // Otherwise receipt is confirmed on the message, and the
                                        // dialog moves straight to the results screen.
                                        messageViewModel.updateRedMessageStatus(
                                                _message!!,
                                                MessageStatus.Recevied.value()
                                        )
                                        showReceiveResult()
                                    }
                                }
                            }
                        })
            }

        //查看领取结果
        requireView().findViewById<TextView>(R.id.tv_show_record).setOnClickListener {
            showReceiveResult()
        }
    }

    /**
     * This is reached from the receivePacketSuccess observer, from a successful receive and from
     * the record link; each call starts the activity once more.
     */
    internal fun showReceiveResult() {


        val intent = Intent(requireContext(), OpenedRedPacketActivity::class.java)
        // redPacketId is null here when no status was given.
        intent.putExtra("extra_money_id", _redPacketStatus?.redPacketId)
        intent.putExtra("extra_receive_mine_expired", receiveMineExpired)
        intent.putExtra("extra_receive_mine_end", receiveMineEnd)
        intent.putExtra("extra_receive_single_packet", _isSingle)
        intent.putExtra("extra_red_status", _redPacketStatus)
        intent.putExtra("conversation", _conversation)
        startActivity(intent)
        // Dismissing with state loss allowed avoids an exception if the host has already saved its
        // state.
        dismissAllowingStateLoss()


    }

    /**
     * Both loading methods cast the host activity to BaseActivity and fail for any other host.
     */
    override fun showLoading() {
        (requireActivity() as BaseActivity).showLoadingDialog()
    }

    override fun dismissLoading() {
        (requireActivity() as BaseActivity).dismissLoadingDialog()

    }
}
