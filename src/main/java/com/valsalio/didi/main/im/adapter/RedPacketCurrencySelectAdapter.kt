/*
 * Lists the currencies on offer for a red packet, each row showing the currency name, its icon set
 * through ViewUtil.changeHeader, and a check mark. Selection lives in each item's isChecked flag.
 * Changing the flag shows up only after the row is bound again.
 */
package com.valsalio.didi.main.im.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.valsalio.didi.R
import com.valsalio.didi.model.SupportCurrencyBean
import com.valsalio.didi.utils.ViewUtil

class RedPacketCurrencySelectAdapter(list: List<SupportCurrencyBean>) :
        BaseQuickAdapter<SupportCurrencyBean, BaseViewHolder>(
                R.layout.item_red_packet_currency_select,
                list
        ) {

    override fun convert(helper: BaseViewHolder?, item: SupportCurrencyBean?) {
        if (helper != null && item != null) {
            helper.setText(R.id.tv_currency_name, item.currency)
            ViewUtil.changeHeader(
                helper.getView<ImageView>(R.id.iv_currency_icon),
                item.currencyIcon)
            helper.setVisible(R.id.iv_currency_select, item.isChecked)
        }
    }

}
