/*
 * Sends verification-code and mobile-binding requests through ApiService, choosing a template code
 * or endpoint from the isBind flag, and reports each response to the attached view. Every request
 * is registered with addSubscribe and handled by a BaseObserver built with the current view. The
 * two code requests count as sent only when the server answers with a Boolean true; false reports
 * the ver_code_error string through failure. A successful bind stores the returned access token
 * before calling success.
 */
package com.valsalio.didi.main.me.bindMobile;

import com.valsalio.didi.R;
import com.valsalio.didi.api.ApiService;
import com.valsalio.didi.app.MainApp;
import com.valsalio.didi.base.mvp.BasePresenter;
import com.valsalio.didi.http.BaseObserver;
import com.valsalio.didi.main.login.LoginBean;
import com.valsalio.didi.utils.SpUtil;

import java.util.HashMap;
import java.util.Objects;

public class BindMobilePresenter extends BasePresenter<BindMobileContract.View> implements BindMobileContract.Presenter {

    @Override
    public void getMobileVerCode(boolean isBind, String phoneNum, String areaCode, String countryCode) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("mobile", phoneNum);
        // The area code is sent without its plus sign, so "+44" goes out as "44".
        map.put("areaCode", areaCode.replace("+", ""));
        map.put("countryCode", countryCode);
        // isBind picks one of two SMS template codes; the same flag picks the bind or rebind path
        // in sendBindData.
        map.put("templateCode", isBind ? "user_34" : "user_37");
        addSubscribe(((ApiService) create(ApiService.class)).getVerCode("https://mobile.service.example/api/user/send/code/mobile", map), new BaseObserver<Object>(getView()) {
            @Override
            public void onSuccess(Object object) {
                // A response that is not a Boolean is ignored, so neither callback fires;
                // requireNonNull below throws if getView() returns null when the response arrives.
                if (object instanceof Boolean) {
                    boolean isSuccess = (boolean) object;
                    if (isSuccess) {
                        Objects.requireNonNull(BindMobilePresenter.this.getView()).sendMobileVerCodeSuccess();
                    } else {
                        Objects.requireNonNull(BindMobilePresenter.this.getView()).failure(MainApp.Companion.getContext().getString(R.string.ver_code_error));
                    }
                }
            }
        });
    }

    @Override
    public void getEmailVerCode(boolean isBind) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("templateCode", isBind ? "user_33" : "user_36");
        addSubscribe(((ApiService) create(ApiService.class)).getVerCode("https://mobile.service.example/api/user/send/code/email/self", map), new BaseObserver<Object>(getView()) {
            @Override
            public void onSuccess(Object object) {
                if (object instanceof Boolean) {
                    boolean isSuccess = (boolean) object;
                    if (isSuccess) {
                        Objects.requireNonNull(BindMobilePresenter.this.getView()).sendEmailVerCodeSuccess();
                    } else {
                        Objects.requireNonNull(BindMobilePresenter.this.getView()).failure(MainApp.Companion.getContext().getString(R.string.ver_code_error));
                    }
                }
            }
        });
    }

    @Override
    public void sendBindData(boolean isBind, String bindValue, String countryCode, String areaCode, String verCode) {
        HashMap<String, Object> map = new HashMap<>();
        // The bound value goes under "mobile", and the argument in the areaCode position is sent
        // as emailValidCode.
        map.put("mobile", bindValue);
        map.put("countryCode", countryCode);
        map.put("mobileValidCode", verCode);
        map.put("emailValidCode", areaCode);
        // true posts to the /bind/first path, false to /rebind.
        String URL = "https://mobile.service.example/api/user/mobile" + (isBind ? "/bind/first" : "/rebind");
        addSubscribe((
                (ApiService) create(ApiService.class)).sendReqBindOrChangeMobile(URL, map
        ), new BaseObserver<LoginBean>(getView()) {
            @Override
            public void onSuccess(LoginBean loginBean) {
                // The returned access token replaces the stored one before the view is notified.
                SpUtil.setAccessToken(loginBean.getAccessToken());
                Objects.requireNonNull(BindMobilePresenter.this.getView()).success();

            }
        });
    }
}
