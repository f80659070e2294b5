/*
 * Fetches VIP center data through ApiService and hands each result to the attached view. Each
 * public method subscribes one request with addSubscribe. Its BaseObserver's onSuccess drops null
 * data and skips a missing view before calling the matching notify method. getVipLevelList
 * flattens each level's duration configs into rows, and keeps them split by days in the two list
 * fields, which are replaced on every successful response. getUserPowerProfit turns per-currency
 * totals into one USDT sum using the shared Constants.currencyPriceMap rates.
 */
package com.valsalio.didi.main.me.vip

import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.mvp.BasePresenter
import com.valsalio.didi.config.Constants
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.model.ConfigDayListBean
import com.valsalio.didi.model.LevelCountBean
import com.valsalio.didi.model.PowerProfitBean
import com.valsalio.didi.model.RateBean
import com.valsalio.didi.model.VipLevelBean
import com.valsalio.didi.model.VipLevelDayBean

class VipCenterPresenter : BasePresenter<VipCenterContract.View>(), VipCenterContract.Presenter {

    /**
     * Rows whose days is exactly "30". The field is lateinit, so reading it before the first
     * successful getVipLevelList throws.
     */
    lateinit var vipLevel30DayBeans: ArrayList<VipLevelDayBean>
    /**
     * Rows for every other days value, not only 360. The same initialization rule as the 30-day
     * list applies.
     */
    lateinit var vipLevel360DayBeans: ArrayList<VipLevelDayBean>

    /**
     * Requests the level count summary and forwards it to notifyTopView; a null body ends the call
     * silently.
     */
    override fun getVipLevelCount() {
        addSubscribe(
            create(ApiService::class.java)!!.getVipLevelCurrency(),
            object : BaseObserver<LevelCountBean>(view) {
                override fun onSuccess(data: LevelCountBean?) {
                    if (data == null) {
                        return
                    }
                    if (null != view) {
                        view?.notifyTopView(data)
                    }
                }
            })
    }

    override fun getVipLevelList() {
        addSubscribe(
            create(ApiService::class.java)!!.getVipLevelList(),
            object : BaseObserver<ArrayList<VipLevelBean>>(view) {
                override fun onSuccess(data: ArrayList<VipLevelBean>?) {
                    if (data == null) {
                        return
                    }
                    var vipLevelDayBean = ArrayList<VipLevelDayBean>()

                    // Fresh lists are made on each response, so rows from an earlier call never
                    // carry over.
                    vipLevel30DayBeans = ArrayList<VipLevelDayBean>()
                    vipLevel360DayBeans = ArrayList<VipLevelDayBean>()
                    // One entry per level and duration; 30-day entries first, all others after
                    for (vipLevelBean in data) {

                        // Levels with a null configDayList add no rows. Each config entry becomes
                        // one row that copies the level's fields plus the entry's days, amount,
                        // currency, profit, tag and rank.
                        if (vipLevelBean.configDayList != null) {
                            for (vipItem in vipLevelBean.configDayList!!) {
                                var vipLevelDayBeanItem = VipLevelDayBean()
                                vipLevelDayBeanItem.levelId = vipLevelBean.levelId
                                vipLevelDayBeanItem.level = vipLevelBean.level
                                vipLevelDayBeanItem.type = vipLevelBean.level
                                vipLevelDayBeanItem.name = vipLevelBean.name

                                vipLevelDayBeanItem.days = vipItem.days
                                vipLevelDayBeanItem.amount = vipItem.amount
                                vipLevelDayBeanItem.currency = vipItem.currency
                                vipLevelDayBeanItem.dailyBlockNum = vipLevelBean.dailyBlockNum
                                vipLevelDayBeanItem.profit = vipItem.profit
                                vipLevelDayBeanItem.tag = vipItem.tag
                                vipLevelDayBeanItem.rank = vipItem.rank
                                // This is a string compare. A level with "30" and "360" configs
                                // yields one row in each list, and any other value, such as "90",
                                // also lands in the second list.
                                if (vipLevelDayBeanItem.days.equals("30")) {
                                    vipLevel30DayBeans!!.add(vipLevelDayBeanItem)
                                } else {
                                    vipLevel360DayBeans!!.add(vipLevelDayBeanItem)
                                }
                            }
                        }
                    }
                    vipLevelDayBean.addAll(vipLevel30DayBeans)
                    vipLevelDayBean.addAll(vipLevel360DayBeans)
                    // An empty result, for example when no level has configs, sends nothing to the
                    // view.
                    if (!vipLevelDayBean.isEmpty()) {
                        if (null == view) {
                            return
                        }
                        view?.notifyUpdateVipLevelList(vipLevelDayBean)
                    }
                }
            })
    }


    override fun getUserPowerProfit() {
        addSubscribe(
            create(ApiService::class.java)!!.getUserPowerProfit(),
            object : BaseObserver<ArrayList<PowerProfitBean>>(view) {
                override fun onSuccess(data: ArrayList<PowerProfitBean>?) {
                    if (data == null || null == view)
                        return
                    // Total of all profits converted to USDT
                    var usdtPrice = 0.0
                    var dataSize = data.size

                    for (j in 0 until dataSize) {
                        var item = data.get(j)
                        // Entries are skipped when the price map is empty or lacks their currency,
                        // so with no rates loaded the view receives 0.0.
                        if (!Constants.currencyPriceMap.isEmpty()) {
                            if (Constants.currencyPriceMap.containsKey(item.currency)) {
                                val currencyPriceBean: RateBean =
                                    Constants.currencyPriceMap[item.currency]!!
                                // Each amount is scaled by its currency rate and divided by the
                                // USDT rate. For example, sumAmount 2, rate 3 and USDT rate 1.5
                                // add 2 × 3 / 1.5 = 4.
                                usdtPrice +=
                                    (item.sumAmount.toDouble() * currencyPriceBean.rate.toDouble() / Constants.currencyPriceMap["USDT"]!!.rate.toDouble())
                            }
                        }
                    }
                    view?.notifySum(usdtPrice)
                }
            })
    }

    /**
     * Only levelId and days go into the request. level and leveLName are passed back unchanged
     * with the result, so the view knows which level and duration it belongs to.
     */
    override fun getVipLevelCurrency(
        levelId: String,
        level: Int,
        days: String,
        leveLName: String
    ) {
        addSubscribe(
            create(ApiService::class.java)!!.getVipLevelCurrency(levelId, days),
            object : BaseObserver<ArrayList<ConfigDayListBean>>(view) {
                override fun onSuccess(data: ArrayList<ConfigDayListBean>?) {
                    if (data == null || data.isEmpty() || null == view)
                        return

                    view?.notifyBuyCurrency(levelId, level, days, leveLName, data)
                }
            })
    }

}
