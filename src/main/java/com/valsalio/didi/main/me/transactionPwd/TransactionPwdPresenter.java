/*
 * Asks the server for a verification code for the fund password, then sets the password with that
 * code and reports to the attached view. getVerCode chooses the email or mobile endpoint, and a
 * code template, by whether the stored user already has a fund password. sendData sends the new
 * password with the code and its channel. Both calls go through addSubscribe with a BaseObserver
 * bound to the view.
 */
package com.valsalio.didi.main.me.transactionPwd;

import com.valsalio.didi.R;
import com.valsalio.didi.api.ApiService;
import com.valsalio.didi.app.MainApp;
import com.valsalio.didi.base.mvp.BasePresenter;
import com.valsalio.didi.contents.TemplateCode;
import com.valsalio.didi.http.BaseObserver;
import com.valsalio.didi.utils.Md5Util;
import com.valsalio.didi.utils.SpUtil;

import java.util.HashMap;
import java.util.Objects;

public class TransactionPwdPresenter extends BasePresenter<TransactionPwdContract.View> implements TransactionPwdContract.Presenter {
    @Override
    public void getVerCode(boolean isEmail) {
        // The code's template follows the flow: setting a first fund password or changing it.
        boolean isSet = !SpUtil.readUserBean().getExistFundPassWord();
        HashMap<String, Object> map = new HashMap<>();
        String URL, templateCode;
        // Example: a user with no fund password who asks by mobile gets
        // TemplateCode.set_pay_pwd_phone.
        if (isEmail) {
            URL = "https://mobile.service.example/api/user/send/code/email/self";
            templateCode = isSet ? TemplateCode.set_pay_pwd_email : TemplateCode.change_pay_pwd_email;
        } else {
            URL = "https://mobile.service.example/api/user/send/code/mobile/self";
            templateCode = isSet ? TemplateCode.set_pay_pwd_phone : TemplateCode.change_pay_pwd_phone;
        }
        map.put("templateCode", templateCode);
        addSubscribe(((ApiService) create(ApiService.class)).getVerCode(URL, map), new BaseObserver<Object>(getView()) {
            @Override
            public void onSuccess(Object object) {
                // Only a Boolean answer reaches the view: true reports the code as sent, false
                // reports a code error, and anything else calls neither.
                if (object instanceof Boolean) {
                    if ((Boolean) object) {
                        Objects.requireNonNull(TransactionPwdPresenter.this.getView()).sendVerCodeSuccess();
                    } else {
                        Objects.requireNonNull(TransactionPwdPresenter.this.getView()).failure(MainApp.Companion.getContext().getString(R.string.ver_code_error));
                    }
                }
            }
        });
    }

    @Override
    public void sendData(String pwd, String code, String type) {
        HashMap<String, Object> map = new HashMap<>();
        // The password is sent as Md5Util.md5Decode of the entered text, never as typed.
        map.put("password", Md5Util.md5Decode(pwd));
        map.put("validCode", code);
        map.put("validCodeType", type);
        addSubscribe(((ApiService) create(ApiService.class)).sendReqSetFundpwd(map), new BaseObserver<Object>(getView()) {
            @Override
            public void onSuccess(Object object) {
                Objects.requireNonNull(TransactionPwdPresenter.this.getView()).success();
            }
        });
    }
}
