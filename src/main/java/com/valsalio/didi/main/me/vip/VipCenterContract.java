/*
 * Declares the calls between the VIP center screen and its presenter: four requests on the
 * presenter side and four callbacks on the view side.
 */
package com.valsalio.didi.main.me.vip;

import com.valsalio.didi.base.mvp.IView;
import com.valsalio.didi.model.ConfigDayListBean;
import com.valsalio.didi.model.LevelCountBean;
import com.valsalio.didi.model.VipLevelDayBean;

import java.util.ArrayList;

public interface VipCenterContract {
    interface View extends IView {
        void notifyTopView(LevelCountBean levelCountBean);

        /**
         * The user's profits, summed in USDT.
         */
        void notifySum(double sum);

        void notifyUpdateVipLevelList(ArrayList<VipLevelDayBean> vipLevelDayBeans);

        /**
         * The currencies the chosen level and duration can be bought with.
         */
        void notifyBuyCurrency(String levelId, int level, String days, String levelName,
                               ArrayList<ConfigDayListBean> configDayListBeans);
    }

    interface Presenter {
        void getVipLevelCount();

        void getVipLevelList();

        void getUserPowerProfit();

        /**
         * Its four arguments match the first four of notifyBuyCurrency, which adds the list of
         * currencies.
         */
        void getVipLevelCurrency(String levelId, int level, String days, String levelName);
    }
}
