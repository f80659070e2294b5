package com.valsalio.didi.main.me.transactionPwd;

import com.valsalio.didi.base.mvp.IView;

public interface TransactionPwdContract {
    interface View extends IView {
        void sendVerCodeSuccess();

        void success();

        void failure(String msg);
    }

    interface Presenter {
        /**
         * true asks for a code by the user's own email, false by the user's own mobile.
         */
        void getVerCode(boolean isEmail);

        /**
         * Sets the fund password; type is "email", "mobile" or "google", the channel of code.
         */
        void sendData(String pwd, String code, String type);
    }
}
