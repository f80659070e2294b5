package com.valsalio.didi.main.me.changeLoginPwd;

import com.valsalio.didi.base.mvp.IView;

public interface ChangeLoginPwdContract {
    interface View extends IView {
        void sendVerCodeSuccess();

        void success();

        void failure(String msg);
    }

    interface Presenter {
        /**
         * true asks for a code by the user's own email, false by the user's own mobile.
         */
        void getVerCode(boolean isModify);

        void sendData(String newPwd, String verCode, String type);
    }
}
