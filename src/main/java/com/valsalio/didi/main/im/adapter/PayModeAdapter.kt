/*
 * Renders payment accounts in one of two row layouts, picked by each AccountBalance's itemType.
 * Type 1 rows show the name with the balance rounded to 8 places and a selection tick. Type 2 rows
 * show the name and a not-enough-balance text. convert binds nothing for any other type.
 */
package com.valsalio.didi.main.im.adapter

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.valsalio.didi.R
import com.valsalio.didi.app.MainApp
import com.valsalio.didi.model.AccountBalance
import com.valsalio.didi.utils.BigDecimalUtl

class PayModeAdapter(data: List<AccountBalance>) :
        BaseMultiItemQuickAdapter<AccountBalance, BaseViewHolder>(data) {

    init {
        // These type numbers must match the values AccountBalance.itemType returns; registering
        // them in init makes them available before any row is created.
        addItemType(1, R.layout.item_enough_account)
        addItemType(2, R.layout.item_not_enough_account)
    }

    override fun convert(helper: BaseViewHolder?, item: AccountBalance?) {
        if (helper != null && item != null) {
            when (item.itemType) {
                1 -> {
                    helper.setText(R.id.tv_asset_account, "${item.accountName}(${BigDecimalUtl.round(item.amount, 8)})")
                    // Comparing with == true treats a null isChecked as unselected.
                    helper.setVisible(R.id.iv_account_select, item.isChecked == true)
                }
                2 -> {
                    helper.setText(R.id.tv_asset_account, item.accountName)
                    helper.setText(
                            R.id.tv_account_balance,
                            MainApp.context.getString(R.string.balance_not_enough, BigDecimalUtl.round(item.amount, 8))
                    )
                }
            }
        }
    }
}
