package com.valsalio.didi.main.register;

import com.valsalio.didi.base.mvp.IView;

public interface RegisterContract {

    interface View extends IView {

        /**
         * Called once the account exists and its user data is stored.
         */
        void success();

        void failure(String errorMsg);

        /**
         * Called once the email code has been sent.
         */
        void sendVerCodeSuccess();
    }

    interface Presenter {

        /**
         * Send the registration code to an email address.
         */
        void getVerCode(String email);

        void sendData(String email, String verCode, String password, String inviteCode);
    }
}
