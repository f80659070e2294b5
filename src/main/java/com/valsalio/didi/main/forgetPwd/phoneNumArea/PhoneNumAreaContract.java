/*
 * Pairs a view that receives the fetched phone-area list with a presenter that requests it.
 */
package com.valsalio.didi.main.forgetPwd.phoneNumArea;

import com.valsalio.didi.base.mvp.IView;

import java.util.ArrayList;

public interface PhoneNumAreaContract {

    interface View extends IView{
        void notifyAdapterDataChang(ArrayList<PhoneNumAreaBean> list);
    }

    interface Presenter{
        void sendReqData();
    }

}
