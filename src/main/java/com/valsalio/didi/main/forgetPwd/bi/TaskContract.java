/*
 * Declares the MVP contract for a screen showing tasks, daily sign-in, VIP levels and profit.
 * Presenter has one method per request the screen can start. View has the callbacks a presenter
 * uses to deliver each result or failure back to the screen.
 */
package com.valsalio.didi.main.forgetPwd.bi;

import com.valsalio.didi.main.home.BaseView;
import com.valsalio.didi.model.ConfigDayListBean;
import com.valsalio.didi.model.LevelCountBean;
import com.valsalio.didi.model.VipLevelDayBean;
import com.valsalio.didi.model.VipUserLevelBean;

import java.util.ArrayList;

public interface TaskContract {
    /**
     * Each method starts an asynchronous request; results come back only through View callbacks,
     * never as return values.
     */
    interface Presenter {
        void sendSign(int dayIndex, long time);

        void sendReqGrowthTaskDate();

        void sendReqDailyTaskDate();

        void sendReqRecommendTaskDate();

        void sendReqSignInfo();

        void getVipLevelCount();

        void getVipLevelList();

        /**
         * levelId and currency select the data, while period and userLevelName are carried along
         * so the View gets them back with the result.
         */
        void getVipLevelCurrency(String levelId, int period, String currency, String userLevelName);
    }

    /**
     * Extends BaseView, whose showError is also used by presenters for some failures.
     */
    interface View extends BaseView {
        void notifyTopView(LevelCountBean levelCount);

        void notifySignInfoSuccess(SignInfoBean signInfo);

        void notifySignSuccess(int dayIndex, int reward);

        void notifySignFail(String s);

        void notifyGrowthTaskAdapterDataChang();

        void notifyDailyTaskAdapterDataChang();

        void notifyRecommendTaskAdapterDataChang();

        void notifyUpdateVipLevelList(ArrayList<VipLevelDayBean> vipLevelList);

        void notifyBuyFail(String s);

        /**
         * Echoes the four arguments given to Presenter.getVipLevelCurrency together with the
         * fetched currency options, so the View can finish a purchase without keeping its own
         * state.
         */
        void notifyBuyCurrency(String levelId, int period, String currency, String userLevelName, ArrayList<ConfigDayListBean> currencyList);

        void notifyVipLevel(VipUserLevelBean vipUserLevel);

        void notifySum(Double sum);

        void notifyUserLevelInfo(int level);
    }
}
