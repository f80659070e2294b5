/*
 * Builds the VIP center screen: a chart view with per-level profit figures, a grid of buyable VIP
 * level and day plans, and a buy button. initView registers for events and wires the views with an
 * empty adapter, then initData starts three presenter requests whose results fill the screen
 * through the notify callbacks. Loading the plan list selects its first item, which sets
 * selectVipLevelDayBean and the button label. The buy click asks the presenter for currency
 * options, and notifyBuyCurrency opens a BuyVipDialog with them. Receiving a MessageEvent with
 * code 10 closes the screen.
 */
package com.valsalio.didi.main.me.vip

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.valsalio.didi.R
import com.valsalio.didi.app.MainApp
import com.valsalio.didi.base.mvp.BaseMVPActivity
import com.valsalio.didi.config.Constants
import com.valsalio.didi.main.me.info.Test.TestRectView
import com.valsalio.didi.model.ConfigDayListBean
import com.valsalio.didi.model.LevelCountBean
import com.valsalio.didi.model.MessageEvent
import com.valsalio.didi.model.RateBean
import com.valsalio.didi.model.VipLevelDayBean
import com.valsalio.didi.utils.EventBusUtil
import com.valsalio.didi.utils.GlideUtils
import com.valsalio.didi.utils.SpUtil
import com.valsalio.didi.utils.ViewUtil
import com.valsalio.didi.view.BuyVipDialog
import com.valsalio.didi.view.TitleBarView

import java.math.BigDecimal

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VipCenterActivity : BaseMVPActivity<VipCenterContract.View, VipCenterPresenter>(), VipCenterContract.View {
    /**
     * Bottom labels for viewRect, spread into setBottomList: the first comes from a string
     * resource and the rest are V1 to V3, so there are four, one per profit value passed in
     * notifyTopView.
     */
    private val dataType = arrayOf(MainApp.context.resources.getString(R.string.ordinary), "V1", "V2", "V3")
    private lateinit var viewRect: TestRectView
    private lateinit var tvProfitUpNumber: TextView
    private lateinit var gvLevel: GridView
    private lateinit var btnBuy: Button
    private var levelAdapter: MyLevelAdapter? = null
    /**
     * Written only by MyLevelAdapter.setSelectPosition, so it stays uninitialized until a
     * non-empty plan list arrives; readers must check isInitialized first.
     */
    lateinit var selectVipLevelDayBean: VipLevelDayBean

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveEvent(event: MessageEvent<*>) {
        // Events with any other code are ignored.
        if (event.code == 10) {
            this.finish()
        }
    }

    override fun createPresenter(): VipCenterPresenter {
        return VipCenterPresenter()
    }

    override fun initView() {
        // Paired with the unregister in onDestroy; while registered, receiveEvent runs on the main
        // thread.
        EventBusUtil.register(this)
        (findViewById<View>(R.id.tbv_task) as TitleBarView).setTitle(this, true, getString(R.string.vip_center), null)
        // Must run before initEvent, which sets a listener on gvLevel, a lateinit field assigned
        // here; btnBuy is likewise assigned before initEvent for the same reason.
        initCenterView()
        btnBuy = findViewById(R.id.btn_buy)
        initEvent()
    }

    private fun initEvent() {
        btnBuy.setOnClickListener {
            // A click before the plan list loads, or after an empty list, does nothing instead of
            // throwing on the lateinit field.
            if (null != levelAdapter && ::selectVipLevelDayBean.isInitialized) {
                presenter.getVipLevelCurrency(selectVipLevelDayBean.levelId,
                        selectVipLevelDayBean.level, selectVipLevelDayBean.days, selectVipLevelDayBean.name)
            }
        }
        // A tap moves the highlight and the selected plan to the tapped grid index.
        gvLevel.onItemClickListener = AdapterView.OnItemClickListener { _, _, i, _ ->
            if (levelAdapter != null) {
                levelAdapter!!.setSelectPosition(i)
            }
        }
    }

    private fun initCenterView() {
        tvProfitUpNumber = findViewById(R.id.tv_profit_up_number)
        viewRect = findViewById<View>(R.id.view_rect) as TestRectView
        viewRect.setDataList(this, SpUtil.readUserBean().headImg)
        viewRect.setBottomList(*dataType)
        gvLevel = findViewById(R.id.gv_level)
        gvLevel.visibility = View.VISIBLE
        // Starts empty, so the grid shows no cells until notifyUpdateVipLevelList supplies data.
        levelAdapter = MyLevelAdapter(ArrayList())
        gvLevel.adapter = levelAdapter
    }

    override fun initData() {
        super.initData()
        // These only start requests; the screen is filled later by the notify methods below.
        presenter.getUserPowerProfit()
        presenter.getVipLevelCount()
        presenter.getVipLevelList()
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun dismissLoading() {
        dismissLoadingDialog()
    }

    override fun notifyTopView(levelCountBean: LevelCountBean?) {
        if (null != levelCountBean) {
            // A null bean leaves the header and chart unchanged. The four profits go to both chart
            // lists in V0 to V3 order.
            tvProfitUpNumber.text = levelCountBean.incomePromoteRate
            viewRect.setPeopleNum(levelCountBean.vipUserNum.toLong())
            viewRect.setSimList(levelCountBean.profitV0, levelCountBean.profitV1, levelCountBean.profitV2, levelCountBean.profitV3)
            viewRect.setNumberList(levelCountBean.profitV0, levelCountBean.profitV1, levelCountBean.profitV2, levelCountBean.profitV3)
        }
    }

    override fun notifySum(sum: Double) {
        viewRect.setCurrenNum(sum)
    }

    override fun notifyUpdateVipLevelList(vipLevelDayBeans: ArrayList<VipLevelDayBean>?) {
        // A null list is ignored and the previous plans stay shown.
        if (levelAdapter != null && null != vipLevelDayBeans) {
            levelAdapter!!.setData(vipLevelDayBeans)
        }
    }

    override fun notifyBuyCurrency(levelId: String,
                                   level: Int,
                                   days: String,
                                   levelName: String,
                                   configDayListBeans: ArrayList<ConfigDayListBean>?) {
        // The dialog opens only when options arrived; the level values are passed through
        // unchanged from the original request.
        if (null != configDayListBeans) {
            val buyVipDialog = BuyVipDialog(this, configDayListBeans, levelId, level, days, levelName)
            buyVipDialog.show()
        }
    }

    override fun onDestroy() {
        // Unregistered before super so no event reaches an activity being torn down.
        EventBusUtil.unregister(this)
        super.onDestroy()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_vip_center
    }

    private inner class MyLevelAdapter(private var vipLevelDayBeans: ArrayList<VipLevelDayBean>) : BaseAdapter() {
        fun setSelectPosition(checkboxCurrentPos: Int) {
            choosePosition = checkboxCurrentPos
            // Indexes the current list, so a position outside it throws. Example: a plan named V2
            // with 30 days fills buy_level_day with V2 and "30" followed by the day string.
            selectVipLevelDayBean = vipLevelDayBeans[checkboxCurrentPos]
            btnBuy.text = java.lang.String.format(resources.getString(R.string.buy_level_day),
                    selectVipLevelDayBean.name, selectVipLevelDayBean.days.toString() + getString(R.string.day))
            // Redraws every cell so the previously selected one loses its highlight.
            notifyDataSetChanged()
        }

        fun setData(beans: ArrayList<VipLevelDayBean>) {
            // The button becomes visible even for an empty list; in that case choosePosition and
            // any earlier selection are left as they were.
            vipLevelDayBeans = beans
            btnBuy.visibility = View.VISIBLE
            // an empty list has no first item to select
            if (beans.isNotEmpty()) {
                setSelectPosition(0)
            }
        }

        /**
         * Index drawn with the selected background in getView; reset to 0 whenever a non-empty
         * list is loaded.
         */
        var choosePosition = 0

        override fun getCount(): Int {
            return vipLevelDayBeans.size
        }

        override fun getItem(i: Int): Any {
            return vipLevelDayBeans[i]
        }

        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        override fun getView(i: Int, convertView: View?, parent: ViewGroup): View {
            val view: View
            val holder: ViewHolder
            // A new row stores its ViewHolder in the view tag so recycled rows skip the
            // findViewById lookups.
            if (convertView == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_level, null)
                holder = ViewHolder(view)
                view.tag = holder
            } else {
                view = convertView
                holder = view.getTag() as ViewHolder
            }
            val selectVipLevels = getItem(i) as VipLevelDayBean
            // Only levels 1 to 3 set an icon and default background here; other levels get
            // neither.
            if (selectVipLevels.level == 1) {
                holder.ivVipLevel.setImageResource(R.drawable.ic_lv_1)
                holder.llLevel.setBackgroundResource(R.drawable.bg_def_lv_1)
            } else if (selectVipLevels.level == 2) {
                holder.ivVipLevel.setImageResource(R.drawable.ic_lv_2)
                holder.llLevel.setBackgroundResource(R.drawable.bg_def_lv_2)
            } else if (selectVipLevels.level == 3) {
                holder.ivVipLevel.setImageResource(R.drawable.ic_lv_3)
                holder.llLevel.setBackgroundResource(R.drawable.bg_def_lv_3)
            }
            // A non-empty icon URL for the level, keyed by the level as a string, is loaded over
            // the local drawable set above.
            if (Constants.vipLevelIconMap.containsKey(selectVipLevels.level.toString())) {
                val url = Constants.vipLevelIconMap[selectVipLevels.level.toString()]
                if (!url.isNullOrEmpty()) {
                    GlideUtils.loadDontAnimate(url, holder.ivVipLevel)
                }
            }
            //选中状态
            if (i == choosePosition) {
                // Replaces the default background with the selected one, again only for levels 1
                // to 3.
                if (selectVipLevels.level == 1) {
                    holder.llLevel.setBackgroundResource(R.drawable.bg_select_lv_1)
                } else if (selectVipLevels.level == 2) {
                    holder.llLevel.setBackgroundResource(R.drawable.bg_select_lv_2)
                } else if (selectVipLevels.level == 3) {
                    holder.llLevel.setBackgroundResource(R.drawable.bg_select_lv_3)
                }
            }
            // INVISIBLE rather than GONE keeps the tag's space so cells stay aligned.
            if (selectVipLevels.tag.isNullOrEmpty()) {
                holder.tvTagMaster.visibility = View.INVISIBLE
            } else {
                holder.tvTagMaster.visibility = View.VISIBLE
                holder.tvTagMaster.text = selectVipLevels.tag
            }
            holder.tvVipDay.text = selectVipLevels.days.toString() + getString(R.string.day)
            // The shown price is amount times the currency's rate, e.g. amount 10 and rate 6.5
            // pass 65.0 to the formatter; "0.00" appears if getFormat returns null, and a currency
            // missing from the map shows an empty price.
            if (Constants.currencyPriceMap.containsKey(selectVipLevels.currency)) {
                val rateBean = Constants.currencyPriceMap[selectVipLevels.currency] as RateBean
                holder.tvMoneyCenterItalic.text = (ViewUtil.getFormat(2)?.let {
                    it.format(BigDecimal(selectVipLevels.amount.toDouble() * rateBean.rate.toDouble()))
                } ?: "0.00") + " "
            } else {
                holder.tvMoneyCenterItalic.text = ""
            }
            // Each value gets a trailing space, as the price does.
            holder.tvDailyDeliveryItalic.text = selectVipLevels.dailyBlockNum.toString() + " "
            holder.tvProfitItalic.text = selectVipLevels.profit.toString() + " "
            return view
        }

        /**
         * Looks up the row's child views once per inflated row.
         */
        inner class ViewHolder(rootView: View) {
            val ivVipLevel: ImageView = rootView.findViewById(R.id.iv_vip_level)
            val llLevel: LinearLayout = rootView.findViewById(R.id.ll_level)
            val tvTagMaster: TextView = rootView.findViewById(R.id.tv_tag_master)
            val tvVipDay: TextView = rootView.findViewById(R.id.tv_vip_day)
            val tvMoneyCenterItalic: TextView = rootView.findViewById(R.id.tv_money_center_italic)
            val tvDailyDeliveryItalic: TextView = rootView.findViewById(R.id.tv_daily_delivery_italic)
            val tvProfitItalic: TextView = rootView.findViewById(R.id.tv_profit_italic)
        }
    }
}
