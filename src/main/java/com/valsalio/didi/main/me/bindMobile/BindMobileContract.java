/*
 * Pairs a presenter that requests SMS or email verification codes and submits a mobile bind or
 * rebind with a view that receives each outcome through callbacks.
 */
package com.valsalio.didi.main.me.bindMobile;

import com.valsalio.didi.base.mvp.IView;

public interface BindMobileContract {
    interface Presenter {
        void getMobileVerCode(boolean isBind, String phoneNum, String areaCode, String countryCode);

        void getEmailVerCode(boolean isBind);

        void sendBindData(boolean isBind, String phoneNum, String countryCode, String areaCode, String verCode);
    }

    interface View extends IView {
        void sendMobileVerCodeSuccess();

        void sendEmailVerCodeSuccess();

        void success();

        void failure(String msg);
    }
}
