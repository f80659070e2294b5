/*
 * Shows a user's holdings in two accounts, an asset account and a mining account: the overall
 * totals, one value per account, and a per-currency list. An AssetsPresenter holds the fetched
 * data and works out the sums and the filtered rows. It calls back into this view through
 * notifyAccountCapitalData, notifyAccountCapitalValBtc and dismissLoading. Each redraw asks the
 * presenter for rows using two filters, the hide-balance toggle and the search text. An EventBus
 * event with code 8 reloads everything, and currency icons come either from a shared cache or from
 * a network request.
 */
package com.valsalio.didi.main.me.assets

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.mvp.BaseMVPActivity
import com.valsalio.didi.config.Constants
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.main.MyWebViewActivity
import com.valsalio.didi.model.MessageEvent
import com.valsalio.didi.utils.EventBusUtil
import com.valsalio.didi.utils.MyToast
import com.valsalio.didi.utils.ViewUtil
import com.icctoro.xasq.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AssetsActivity : BaseMVPActivity<AssetsContract.View, AssetsPresenter>(), AssetsContract.View {

    /**
     * Account codes sent to the presenter and put into the detail-page URLs. Only one code at a
     * time is held in type, which picks the account the list shows.
     */
    companion object {
        /**
         * 资产账户
         */
        const val ASSET_TYPE = "1001"

        /**
         * 矿机资产
         */
        const val MINING_TYPE = "1002"
    }

    private lateinit var tvSearchCurrency: EditText

    private lateinit var tvHideBalance0: TextView

    private lateinit var lvAssets: ListView

    private lateinit var tvBtc: TextView

    private lateinit var tvRmb: TextView

    private lateinit var tvAssetAccountValue: TextView

    private lateinit var tvMiningAccountValue: TextView

    /**
     * Toggled by tvHideBalance0. It is passed as the first argument to getSearchInfoItems on every
     * list rebuild.
     */
    private var isHideBalance = false

    /**
     * When false, the totals, the account values and every row amount show hideStr instead of
     * numbers.
     */
    private var isShowMoney = true

    private val hideStr = "***"

    private lateinit var adapter: MyAdapter

    /**
     * The account whose currencies the list shows. notifyAccountCapitalData ignores results tagged
     * with any other code.
     */
    private var type = ASSET_TYPE

    /**
     * Maps a currency code to the value handed to ViewUtil.changeHeader for that row's icon. It is
     * read at bind time in getView.
     */
    private var iconMaps: HashMap<String, String> = HashMap()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveEvent(event: MessageEvent<*>) {
        // Only events with code 8 start a full reload. Every other code is ignored.
        if (event.code == 8) {
            sendData()
        }
    }

    override fun createPresenter(): AssetsPresenter {
        return AssetsPresenter()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_assets
    }

    override fun initView() {
        // Uses the shared cache when it has entries. Otherwise it fetches icons, and the rows show
        // the default icon until the fetch arrives.
        if (!Constants.currencyIconMap.isNullOrEmpty()) {
            iconMaps = Constants.currencyIconMap
        } else {
            getCurrencyIcon()
        }
        // Paired with the unregister call in onDestroy.
        EventBusUtil.register(this)

        tvSearchCurrency = findViewById(R.id.tv_search_currency)
        tvHideBalance0 = findViewById(R.id.tv_hide_balance_0)
        lvAssets = findViewById(R.id.lv_assets)

        tvBtc = findViewById(R.id.tv_btc)
        tvRmb = findViewById(R.id.tv_rmb)
        tvAssetAccountValue = findViewById(R.id.tv_asset_account_value)
        tvMiningAccountValue = findViewById(R.id.tv_mining_account_value)

        initEvent()
    }

    private fun jumpWebActivity(type: String) {
        val bundle = Bundle()
        bundle.putString("url", "https://phone.wallet.example/#/wallet/assDetail?type=$type")
        startActivity(MyWebViewActivity::class.java, bundle)
    }

    @SuppressLint("SetTextI18n")
    private fun initEvent() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.iv_show_or_hide_money).setOnClickListener {
            isShowMoney = !isShowMoney
            // Both the icon and the flag flip together, so the icon always matches the current
            // masking state.
            findViewById<ImageView>(R.id.iv_show_or_hide_money).setImageResource(if (isShowMoney) {
                R.drawable.ic_asset_show_money
            } else {
                R.drawable.ic_asset_hide_money
            })
            // Redraws the totals and also rebinds the list, because row amounts depend on
            // isShowMoney too.
            notifyTextBTCAndCNY()
        }
        findViewById<LinearLayout>(R.id.ll_asset_account).setOnClickListener {
            findViewById<TextView>(R.id.tv_asset_account).setTextColor(ContextCompat.getColor(this, R.color.white))
            findViewById<TextView>(R.id.tv_mining_account).setTextColor(ContextCompat.getColor(this, R.color.text_hint_gray))
            type = ASSET_TYPE
            // Switching tabs requests only that account's list and passes false. sendData passes
            // true.
            presenter.getAccountCapitalList(false, type)
        }
        findViewById<LinearLayout>(R.id.ll_mining_account).setOnClickListener {
            findViewById<TextView>(R.id.tv_mining_account).setTextColor(ContextCompat.getColor(this, R.color.white))
            findViewById<TextView>(R.id.tv_asset_account).setTextColor(ContextCompat.getColor(this, R.color.text_hint_gray))
            type = MINING_TYPE
            presenter.getMiningAccountCapitalList(false, type)
        }
        findViewById<ImageButton>(R.id.ib_asset_account_right).setOnClickListener {
            jumpWebActivity(ASSET_TYPE)
        }
        findViewById<ImageButton>(R.id.ib_mining_account_right).setOnClickListener {
            jumpWebActivity(MINING_TYPE)
        }

        tvHideBalance0.setOnClickListener {
            isHideBalance = !isHideBalance
            tvHideBalance0.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, if (isHideBalance) {
                R.drawable.ic_check_box_sel
            } else {
                R.drawable.ic_check_box_no_sel
            }), null, null, null)

            // Rebuilds the rows from the presenter with the new toggle state and the current
            // search text.
            adapter.setData(presenter.getSearchInfoItems(isHideBalance, tvSearchCurrency.text.toString()) as ArrayList<AssetsBean>)
        }
        tvSearchCurrency.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {

            }

            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            // Refilters on every keystroke. It reads the field itself, which holds the same text
            // as charSequence at this point.
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                adapter.setData(presenter.getSearchInfoItems(isHideBalance, tvSearchCurrency.text.toString()) as ArrayList<AssetsBean>)
            }
        })
        lvAssets.setOnItemClickListener { _, _, i, _ ->
            val bean = adapter.getItem(i) as AssetsBean
            val bundle = Bundle()
            // The detail page gets the selected account code plus the row's currency, freeze and
            // balance as query parameters.
            bundle.putString("url", "https://phone.wallet.example/#/wallet/coinDetail?type=$type&code=${bean.currency}&freeze=${bean.freeze}&balance=${bean.balance}")
            bundle.putBoolean("share", false)
            bundle.putString("webViewTitle", bean.currency + resources.getString(R.string.asset_detail))
            bundle.putString("currency", bean.currency)
            bundle.putBoolean("detailed", true)
            bundle.putString("type", type)
            startActivity(MyWebViewActivity::class.java, bundle)
        }
    }

    private fun getCurrencyIcon() {
        // Empties the map before the request, so the adapter briefly sees no icons.
        iconMaps.clear()
        RetrofitClient.get().retrofit.create(ApiService::class.java).getCurrencyIcon()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<HashMap<String, String>>() {
                override fun onSuccess(data: HashMap<String, String>?) {
                    if (data != null) {
                        iconMaps.putAll(data)
                        // Refreshes only when rows exist. getView reads iconMaps on each bind, so
                        // redrawing is enough to apply the new icons.
                        if (adapter.count != 0) {
                            adapter.notifyDataSetChanged()
                        }
                    }
                }
            })
    }

    override fun initData() {
        super.initData()
        // Created here, after initView has bound lvAssets. Every later setData call goes through
        // this instance.
        adapter = MyAdapter()
        lvAssets.adapter = adapter
        sendData()
    }

    private fun sendData() {
        // Closed when the presenter calls dismissLoading.
        showLoadingDialog()
        // Clears the presenter's state so that both requests start from empty data.
        presenter.clearData()
        // Both lists are requested together with the current type. Each reply comes back through
        // notifyAccountCapitalData with its own code, and only the matching one updates the list.
        presenter.getAccountCapitalList(true, type)
        presenter.getMiningAccountCapitalList(true, type)
    }

    override fun showLoading() {

    }

    private fun notifyTextBTCAndCNY() {
        if (isShowMoney) {
            // Locale.ENGLISH keeps '.' as the decimal separator. For example, a BTC sum of 0.5
            // prints as "0.50000000".
            tvBtc.text = String.format(Locale.ENGLISH, "%.8f", presenter.getMyWalletToBTCSum())
            // The overall value is the sum of both accounts. For example, 12.5 + 3.25 prints as
            // "≈$15.75".
            tvRmb.text = "≈$" + String.format(Locale.ENGLISH, "%.2f", presenter.getAccountListSumMoney() + presenter.getMiningListSumMoney())
            tvAssetAccountValue.text = "≈$" + String.format(Locale.ENGLISH, "%.2f", presenter.getAccountListSumMoney())
            tvMiningAccountValue.text = "≈$" + String.format(Locale.ENGLISH, "%.2f", presenter.getMiningListSumMoney())
        } else {
            tvBtc.text = hideStr
            tvRmb.text = hideStr
            tvAssetAccountValue.text = hideStr
            tvMiningAccountValue.text = hideStr
        }

        // The list is rebuilt here as well, since the masking also applies to row amounts.
        adapter.setData(presenter.getSearchInfoItems(isHideBalance, tvSearchCurrency.text.toString()) as ArrayList<AssetsBean>)
    }

    override fun notifyAccountCapitalData(paramType: String) {
        // Drops results for the account that is not selected. For example, mining data arriving
        // while type is ASSET_TYPE leaves the list unchanged.
        if (this.type == paramType) {
            adapter.setData(presenter.getSearchInfoItems(isHideBalance, tvSearchCurrency.text.toString()) as ArrayList<AssetsBean>)
        }
    }

    override fun dismissLoading() {
        dismissLoadingDialog()
    }

    /**
     * Called when the presenter's totals change. It redraws the header values and the list.
     */
    override fun notifyAccountCapitalValBtc() {
        notifyTextBTCAndCNY()
    }

    override fun failure(msg: String) {
        MyToast.showToast(msg)
    }

    override fun success() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops event delivery to this activity after it is destroyed.
        EventBusUtil.unregister(this)
    }

    /**
     * Binds AssetsBean rows to item_assets views. setData keeps the passed list itself as the
     * backing list, and all positions index into it.
     */
    private inner class MyAdapter : BaseAdapter() {

        var assetsBeanList: ArrayList<AssetsBean> = ArrayList()

        fun setData(dataList: ArrayList<AssetsBean>) {
            this.assetsBeanList = dataList
            notifyDataSetChanged()
        }

        override fun getItem(position: Int): Any {
            return assetsBeanList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return assetsBeanList.size
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val context = parent.context
            val holder: ViewHolder
            var view = convertView
            // A recycled view already carries its ViewHolder in its tag, so it is not inflated
            // again.
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_assets, null)
                holder = ViewHolder(view!!)
                view.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }

            val bean = assetsBeanList[position]

            // Currencies with no entry in iconMaps get the default currency icon.
            if (iconMaps.containsKey(bean.currency)) {
                iconMaps[bean.currency]?.let { ViewUtil.changeHeader(holder.ivCurrencyIcon, it) }
            } else {
                holder.ivCurrencyIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_currency_def))
            }

            holder.tvCurrencyName.text = bean.currency
            // BTC amounts are shown as received. Other amounts must parse as numbers and are shown
            // to 4 decimals, so "12.3" becomes "12.3000".
            val balance = if (bean.currency == "BTC") {
                bean.balance
            } else {
                String.format(Locale.ENGLISH, "%.4f", bean.balance.toDouble())
            }
            holder.tvUsableMoney.text = if (isShowMoney) {
                val string = context.getString(R.string.usable)
                // Fills the single placeholder in the usable-amount string resource with the
                // formatted balance.
                java.lang.String.format(string, balance)
            } else {
                hideStr
            }
            // Frozen amounts follow the same rule as the balance: BTC as received, others rounded
            // to 4 decimals.
            val frozen = if (bean.currency == "BTC") {
                bean.freeze
            } else {
                String.format(Locale.ENGLISH, "%.4f", bean.freeze.toDouble())
            }
            holder.tvFrozenMoney.text = if (isShowMoney) {
                val string = context.getString(R.string.frozen)
                java.lang.String.format(string, frozen)
            } else {
                hideStr
            }
            return view!!
        }

        /**
         * Holds the row's child views so findViewById runs only once per inflated row.
         */
        inner class ViewHolder(rootView: View) {
            var ivCurrencyIcon: ImageView = rootView.findViewById(R.id.iv_currency_icon)

            var tvCurrencyName: TextView = rootView.findViewById(R.id.tv_currency_name)

            var tvUsableMoney: TextView = rootView.findViewById(R.id.tv_usable_money)

            var tvFrozenMoney: TextView = rootView.findViewById(R.id.tv_frozen_money)
        }
    }
}
