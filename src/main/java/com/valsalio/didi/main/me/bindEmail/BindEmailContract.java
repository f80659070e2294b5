/*
 * Defines the email binding contract: the presenter requests phone or email codes and submits a
 * new or changed email, and the view gets success or failure callbacks.
 */
package com.valsalio.didi.main.me.bindEmail;

import com.valsalio.didi.base.mvp.IView;

public interface BindEmailContract {
    interface View extends IView {
        void success();

        void failure(String str);

        void sendMobileVerCodeSuccess();

        void sendEmailVerCodeSuccess();
    }

    interface Presenter {
        void getMobileVerCode();

        void getEmailVerCode(String email);

        void sendChangeEmail(String email, String emailCode, String verCode);

        void sendBindEmail(String email, String verCode);
    }
}
