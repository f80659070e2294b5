/*
 * Hosts the red packet sending screen. It puts a normal or lucky packet fragment in the container
 * based on the intent's conversation, and fragments can switch pages later through the public
 * change methods. One RedPacketViewModel, scoped to this activity, is created in initView and
 * asked right away for currency icons and supported currencies.
 */
package com.valsalio.didi.main.im

import android.view.MenuItem

import androidx.lifecycle.ViewModelProvider

import com.valsalio.didi.R
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.main.im.fragments.NormalPacketFragment
import com.valsalio.didi.main.im.fragments.PinPacketFragment
import com.valsalio.didi.main.im.message.RedPacketViewModel
import com.valsalio.didi.model.Conversation

class SendRedPacketActivity: BaseActivity() {
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_conversation_info -> showMyPacketRecord()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun showMyPacketRecord() {
        startActivity(MyRedPacketRecordActivity::class.java)
    }

    /**
     * The getter is public and the setter private. The value is null until initView runs.
     */
    var redPacketViewModel: RedPacketViewModel? = null
        private set


    override fun initView() {

        setTitle(getString(R.string.send_red_packet))

        redPacketViewModel = ViewModelProvider(this).get(RedPacketViewModel::class.java)

        // Single chats get the normal packet page, everything else the lucky packet page
        var conversation : Conversation? = null
        if (intent.hasExtra("conversation")) conversation = intent.getParcelableExtra("conversation")

        val fragmentTransaction = this.supportFragmentManager.beginTransaction()
        // A missing extra leaves conversation null, which also leads to the lucky page.
        if (conversation?.type == Conversation.ConversationType.Single) {
            fragmentTransaction.replace(R.id.fl_redpacket_container, NormalPacketFragment())
        }else {
            fragmentTransaction.replace(R.id.fl_redpacket_container, PinPacketFragment())
        }
        // Skipped once the activity is finishing. Otherwise the commit is allowed even after state
        // was saved, at the risk of losing the change on restore.
        if (!isFinishing()) fragmentTransaction.commitAllowingStateLoss()


        redPacketViewModel?.apply {
            getCurrencyIcon()
            getSupportCurrency()
        }
    }


    fun changeNormalPacket(isGroup: Boolean) {
        val fragmentTransaction = this.supportFragmentManager.beginTransaction()
        // Each call builds a fresh fragment that replaces the container's content, so the previous
        // page's state is not kept.
        fragmentTransaction.replace(R.id.fl_redpacket_container, NormalPacketFragment(isGroup))
        if (!isFinishing()) fragmentTransaction.commitAllowingStateLoss()
    }

    fun changePinPacket() {
        val fragmentTransaction = this.supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.fl_redpacket_container, PinPacketFragment())
        if (!isFinishing()) fragmentTransaction.commitAllowingStateLoss()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_send_red_packets
    }

    override fun menu(): Int {
        return R.menu.conversation
    }

}
