/*
 * Binds each receiver entry of a red packet record. Each row shows the receiver name, the received
 * amount rounded to 8 places followed by the currency, the receive time, a luck label and a
 * circular avatar loaded through GlideUtils.
 */
package com.valsalio.didi.main.im.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.valsalio.didi.R
import com.valsalio.didi.model.RedPacketRecord
import com.valsalio.didi.utils.BigDecimalUtl
import com.valsalio.didi.utils.GlideUtils

class RedPacketReceiveRecordAdapter(list: List<RedPacketRecord.ReceivceBOsBean>) :
        BaseQuickAdapter<RedPacketRecord.ReceivceBOsBean, BaseViewHolder>(R.layout.item_packet_record,
                list) {
    override fun convert(helper: BaseViewHolder?, item: RedPacketRecord.ReceivceBOsBean?) {
        if (helper != null && item != null) {
            helper.setText(R.id.textView19, item.receiveUserName)
            // Amount and currency are joined with no separator, e.g. 1.5 and "X" give "1.5X".
            helper.setText(R.id.textView20, "${BigDecimalUtl.round(item.receiveAmount,8)}${item.currencyType}")
            helper.setText(R.id.tv_record_time, item.receiveTime)
            // Only isLuck equal to 1 shows tv_luck; any other value hides it.
            helper.setVisible(R.id.tv_luck, item.isLuck == 1)
            GlideUtils.loadCircle(helper.getView<ImageView>(R.id.imageView8), item.receiveUserImg)
        }
    }
}
