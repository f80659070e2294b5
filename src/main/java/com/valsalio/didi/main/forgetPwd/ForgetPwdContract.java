/*
 * Declares the forgot-password contract: the presenter requests a verification code, checks it and
 * takes a password, and the view hears back through send-success, success and failure callbacks.
 */
package com.valsalio.didi.main.forgetPwd;

import com.valsalio.didi.base.mvp.IView;

public interface ForgetPwdContract {

    interface View extends IView {

        void sendEmailVerCodeSuccess();

        void sendMobileVerCodeSuccess();

        void success(String loginName, String validCode);

        void failure(String errorMsg);
    }

    interface Presenter {

        void getVerCode(String sendType, String account, String areaCode, String countryCode);

        void sendCheckVerificationCode(String sendType, String verificationCode);

        void sendData(String sendType, String passWord);
    }
}
