/*
 * Defines the login screen contract: the presenter takes an account and password, and the view
 * receives the user profile or a failure message.
 */
package com.valsalio.didi.main.login;

import com.valsalio.didi.base.mvp.IView;
import com.valsalio.didi.model.UserBean;

public interface LoginContract {

    interface View extends IView {
        void success(UserBean userBean);

        void failure(String str);
    }

    interface Presenter {
        void sendData(String account, String password);
    }
}
