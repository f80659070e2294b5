/*
 * Sends verification-code requests and email bind or change requests. Code requests report through
 * separate view callbacks for phone and email. Binding needs only an email code, while changing an
 * email also needs a phone code. Both submissions replace the stored access token from the
 * response before telling the view.
 */
package com.valsalio.didi.main.me.bindEmail;

import com.valsalio.didi.R;
import com.valsalio.didi.api.ApiService;
import com.valsalio.didi.app.MainApp;
import com.valsalio.didi.base.mvp.BasePresenter;
import com.valsalio.didi.http.BaseObserver;
import com.valsalio.didi.main.login.LoginBean;
import com.valsalio.didi.utils.SpUtil;

import java.util.HashMap;
import java.util.Objects;

public class BindEmailPresenter extends BasePresenter<BindEmailContract.View> implements BindEmailContract.Presenter {
    //获取手机验证码
    @Override
    public void getMobileVerCode() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("templateCode", "user_42");
        // Only a Boolean result reaches the view: true means the code was sent, and false shows
        // the ver_code_error string. Any other result type is ignored without a callback.
        addSubscribe(create(ApiService.class).getVerCode("https://api.example/api/user/send/code/mobile/self", map), new BaseObserver<Object>(getView()) {
            @Override
            public void onSuccess(Object ok) {
                if (ok instanceof Boolean) {
                    if ((Boolean) ok) {
                        Objects.requireNonNull(getView()).sendMobileVerCodeSuccess();
                    } else {
                        Objects.requireNonNull(getView()).failure(MainApp.Companion.getContext().getString(R.string.ver_code_error));
                    }
                }
            }
        });
    }

    @Override
    public void getEmailVerCode(String email) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("email", email);
        map.put("templateCode", "user_40");
        // The email code request uses its own template code and carries the target address.
        addSubscribe(create(ApiService.class).getVerCode("https://api.example/api/user/send/email", map), new BaseObserver<Object>(getView()) {
            @Override
            public void onSuccess(Object ok) {
                if (ok instanceof Boolean) {
                    if ((Boolean) ok) {
                        Objects.requireNonNull(getView()).sendEmailVerCodeSuccess();
                    } else {
                        Objects.requireNonNull(getView()).failure(MainApp.Companion.getContext().getString(R.string.ver_code_error));
                    }
                }
            }
        });
    }

    @Override
    public void sendChangeEmail(String email, String emailCode, String verCode) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("email", email);
        // A change submits both codes, the phone one as mobileValidCode and the email one as
        // emailValidCode.
        map.put("mobileValidCode", verCode);
        map.put("emailValidCode", emailCode);
        addSubscribe(create(ApiService.class).sendReqChangEmail(map), new BaseObserver<LoginBean>(getView()) {
            @Override
            public void onSuccess(LoginBean bean) {
                // The returned token overwrites the stored one before the view learns of success.
                SpUtil.setAccessToken(bean.getAccessToken());
                Objects.requireNonNull(getView()).success();
            }
        });
    }

    @Override
    public void sendBindEmail(String email, String verCode) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("email", email);
        // Binding sends only the email code; no phone code is included.
        map.put("emailValidCode", verCode);
        addSubscribe(create(ApiService.class).sendReqBindEmail(map), new BaseObserver<LoginBean>(getView()) {
            @Override
            public void onSuccess(LoginBean bean) {
                SpUtil.setAccessToken(bean.getAccessToken());
                Objects.requireNonNull(getView()).success();
            }
        });
    }
}
