/*
 * Binds each red packet record row into item_my_packet_record, showing the sender name, a signed
 * amount with its currency, the transaction time, and a marker for lucky packets.
 */
package com.valsalio.didi.main.im.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.valsalio.didi.R
import com.valsalio.didi.main.im.message.RedPacketType
import com.valsalio.didi.model.MyRedPacketRecord

class MyRedPacketReceiveRecordAdapter(list: List<MyRedPacketRecord.RowsBean>) :
        BaseQuickAdapter<MyRedPacketRecord.RowsBean, BaseViewHolder>(R.layout.item_my_packet_record,
                list) {
    override fun convert(helper: BaseViewHolder?, item: MyRedPacketRecord.RowsBean?) {
        if (helper != null && item != null) {
            helper.setText(R.id.textView19, item.getSendUserName())

            // A transactionStatus of 2 gets "-" and any other value gets "+"; amount and currency
            // are joined as they are, without rounding, so amount 5 with currency "X" shows "+5X".
            helper.setText(R.id.textView20,
                    (if (item?.transactionStatus == 2) "-" else "+") + item?.amount + item?.currencyType)
            helper.setText(R.id.tv_record_time, item.transactionTime)

            // tv_pin is shown only when redPacketType equals the name of the LUCKY constant; a
            // null type hides it.
            helper.setVisible(
                    R.id.tv_pin,
                    item.redPacketType == RedPacketType.LUCKY.name
            )
        }
    }
}
