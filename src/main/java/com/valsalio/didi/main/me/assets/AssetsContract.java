/*
 * Defines the assets screen contract: the presenter loads wallet or mining balances, and the view
 * is told when totals or the shown list change.
 */
package com.valsalio.didi.main.me.assets;

import com.valsalio.didi.base.mvp.IView;

public interface AssetsContract {
    interface View extends IView {
        void notifyAccountCapitalData(String accountType);
        void notifyAccountCapitalValBtc();
        void success();

        void failure(String str);
    }

    interface Presenter {
        void getAccountCapitalList(boolean show,String accountType);
        void getMiningAccountCapitalList(boolean show,String accountType);
    }
}
