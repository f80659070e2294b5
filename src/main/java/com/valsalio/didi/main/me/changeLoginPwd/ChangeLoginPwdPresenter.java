/*
 * Drives the change-login-password flow: getVerCode asks the server to send a code, and sendData
 * submits the new password together with that code. Both go through ApiService, register with
 * addSubscribe and report to the attached view; a code request counts as sent only on a Boolean
 * true response.
 */
package com.valsalio.didi.main.me.changeLoginPwd;

import com.valsalio.didi.R;
import com.valsalio.didi.api.ApiService;
import com.valsalio.didi.app.MainApp;
import com.valsalio.didi.base.mvp.BasePresenter;
import com.valsalio.didi.http.BaseObserver;
import com.valsalio.didi.utils.Md5Util;

import java.util.HashMap;
import java.util.Objects;

public class ChangeLoginPwdPresenter extends BasePresenter<ChangeLoginPwdContract.View> implements ChangeLoginPwdContract.Presenter {
    @Override
    public void getVerCode(boolean isModify) {
        HashMap<String, Object> map = new HashMap<>();
        String URL, templateCode;
        // isModify sends the code through the email endpoint with template user_12; otherwise the
        // mobile endpoint with user_11 is used.
        if (isModify) {
            URL = "https://mobile.service.example/api/user/send/code/email/self";
            templateCode = "user_12";
        } else {
            URL = "https://mobile.service.example/api/user/send/code/mobile/self";
            templateCode = "user_11";
        }
        map.put("templateCode", templateCode);
        addSubscribe(((ApiService) create(ApiService.class)).getVerCode(URL, map), new BaseObserver<Object>(getView()) {
            @Override
            public void onSuccess(Object object) {
                // Non-Boolean responses trigger no callback; false reports ver_code_error through
                // failure.
                if (object instanceof Boolean) {
                    boolean isSuccess = (boolean) object;
                    if (isSuccess) {
                        Objects.requireNonNull(ChangeLoginPwdPresenter.this.getView()).sendVerCodeSuccess();
                    } else {
                        Objects.requireNonNull(ChangeLoginPwdPresenter.this.getView()).failure(MainApp.Companion.getContext().getString(R.string.ver_code_error));
                    }
                }
            }
        });
    }

    @Override
    public void sendData(String newPwd, String verCode, String type) {
        HashMap<String, Object> map = new HashMap<>();
        // The password is passed through Md5Util.md5Decode, so the plain text is never put into
        // the map; type is forwarded unchanged as validCodeType.
        map.put("newPassword", Md5Util.md5Decode(newPwd));
        map.put("validCode", verCode);
        map.put("validCodeType", type);
        addSubscribe(((ApiService) create(ApiService.class)).sendReqChangLoginPwd(map), new BaseObserver<Object>(getView()) {
            @Override
            public void onSuccess(Object object) {
                Objects.requireNonNull(ChangeLoginPwdPresenter.this.getView()).success();
            }
        });
    }
}
