package com.valsalio.didi.main.fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.valsalio.didi.R
import com.valsalio.didi.base.mvp.BaseMVPFragment
import com.valsalio.didi.main.home.BlockCurrencyUnclaimedBean
import com.valsalio.didi.main.home.CenterAddContract
import com.valsalio.didi.main.home.CenterAddPresenter
import com.valsalio.didi.main.login.LoginActivity
import com.valsalio.didi.model.GetRewardReturnBean
import com.valsalio.didi.model.RewardBean
import com.valsalio.didi.utils.SpUtil
import com.valsalio.didi.utils.ToastUtil
import com.valsalio.didi.view.TopMyMsgView
import com.valsalio.didi.view.WaterView

/**
 * The home tab: TopMyMsgView with the user's totals, level, activities and tab entries, and the
 * power rewards as drops on WaterView that are collected with a tap. Everything is asked for again
 * each time the tab is shown.
 */
class CenterAddFragment : BaseMVPFragment<CenterAddContract.View, CenterAddPresenter>(),
    CenterAddContract.View, WaterView.OnWaterClickListener {

    private var topMyMsgView: TopMyMsgView? = null
    private var waterView: WaterView? = null

    override fun getLayoutResId(): Int = R.layout.fragment_center_add

    override fun createPresenter(): CenterAddPresenter = CenterAddPresenter()

    override fun initView(rootView: View, savedInstanceState: Bundle?) {
        topMyMsgView = rootView.findViewById(R.id.top_my_msg_view)
        topMyMsgView?.setFragment(this)
        // This page is drawn under the status bar (MainActivity leaves fitsSystemWindows alone
        // for it), so the header keeps a status bar's height free.
        topMyMsgView?.setViewStatusBar(true)
        waterView = rootView.findViewById(R.id.water_view)
        waterView?.setOnWaterClickListener(this)
    }

    override fun initData() {
        super.initData()
        // Cached tabs show at once; onResume asks the server when none are cached.
        presenter.geHomeTopTabFromDb()
    }

    override fun onResume() {
        super.onResume()
        if (!isPresenterInitialized()) {
            return
        }
        topMyMsgView?.setUserName()
        topMyMsgView?.setStarStartAnimation()
        presenter.getReqHomeTopTabData()
        presenter.getReqActivityData()
        presenter.getReqUserLevelInfo()
        presenter.getReqTotalBtcNum()
        presenter.getReqMiningStatus()
        presenter.getReqRewardData()
    }

    override fun onPause() {
        topMyMsgView?.setStopStartAnimation()
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 10: the community guide opened from the header was read, which completes that task.
        if (requestCode == STRATEGY_REQUEST_CODE && isPresenterInitialized()) {
            presenter.getTaskStrategy()
        }
    }

    override fun onWaterClick(water: View, bean: RewardBean) {
        // Logged out, the drops are only a preview; collecting needs an account.
        if (SpUtil.getUserId().isEmpty()) {
            startActivity(LoginActivity::class.java)
            return
        }
        presenter.sendReqCollectCurrency(water, bean.cycle)
    }

    override fun notifyTotalBtc(totalBtc: String?) {
        topMyMsgView?.setTotalBtc(totalBtc)
    }

    override fun notifyMiningBtc(miningUsdt: String?) {
        topMyMsgView?.setMiningBtc(miningUsdt)
    }

    override fun notifyActivity() {
        topMyMsgView?.setActivityList(presenter.activityBeanList)
    }

    override fun notifyTopBottomTab() {
        topMyMsgView?.setBottomTabList(presenter.homeTopTabBeanList)
    }

    override fun notifyUserLevelInfo() {
        topMyMsgView?.setUserLevel(presenter.userLevelBean)
    }

    override fun notifyBlockCurrencyUnclaimedChange(list: List<BlockCurrencyUnclaimedBean>?) {
        topMyMsgView?.setUnclaimed(list)
    }

    override fun notifyPowerRewardDataChang(rewardBeans: List<RewardBean>?) {
        waterView?.setWaters(rewardBeans)
    }

    override fun notifyCollectCurrencySuccess(collectView: View?, bean: GetRewardReturnBean?) {
        waterView?.removeWater(collectView)
        if (bean?.amount != null) {
            ToastUtil.showToast("+" + bean.amount + " " + (bean.currency ?: ""))
        }
    }

    // The home tab refreshes in the background; its requests show no loading dialog.
    override fun showLoading() {
    }

    override fun dismissLoading() {
    }

    companion object {
        const val STRATEGY_REQUEST_CODE = 10
    }
}
