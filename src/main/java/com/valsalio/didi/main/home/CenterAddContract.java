package com.valsalio.didi.main.home;

import com.valsalio.didi.base.mvp.IView;
import com.valsalio.didi.model.GetRewardReturnBean;
import com.valsalio.didi.model.RewardBean;

import java.util.List;

/**
 * Contract of the home tab (CenterAddFragment and CenterAddPresenter). Lists and level info stay in
 * the presenter; the notify calls tell the view to read them again.
 */
public interface CenterAddContract {

    interface View extends IView {

        /**
         * Total wallet value in BTC, formatted with 8 decimals.
         */
        void notifyTotalBtc(String totalBtc);

        /**
         * Mining income in USDT, or "" when there is none.
         */
        void notifyMiningBtc(String miningUsdt);

        void notifyActivity();

        void notifyTopBottomTab();

        void notifyUserLevelInfo();

        void notifyBlockCurrencyUnclaimedChange(List<BlockCurrencyUnclaimedBean> list);

        void notifyPowerRewardDataChang(List<RewardBean> rewardBeans);

        /**
         * collectView is the reward the user tapped; bean is the server's answer for it.
         */
        void notifyCollectCurrencySuccess(android.view.View collectView, GetRewardReturnBean bean);
    }

    interface Presenter {

        void getReqMiningStatus();

        void getReqActivityData();

        void getReqTotalBtcNum();

        void getReqHomeTopTabData();

        void getReqUserLevelInfo();

        void getReqRewardData();

        void sendReqCollectCurrency(android.view.View collectView, String cycle);

        void getTaskStrategy();
    }
}
