/*
 * Logs a user in through two chained requests. The login request carries the account, the output
 * of Md5Util.md5Decode on the password, and device details. Its response supplies an access token
 * and user id, which are stored in SpUtil. Only then is the profile fetched. The view's success
 * callback fires after the profile is saved, so it needs both requests to succeed.
 */
package com.valsalio.didi.main.login;

import android.text.TextUtils;

import com.valsalio.didi.api.ApiService;
import com.valsalio.didi.app.MainApp;
import com.valsalio.didi.base.mvp.BasePresenter;
import com.valsalio.didi.http.BaseObserver;
import com.valsalio.didi.model.UserBean;
import com.valsalio.didi.utils.DeviceUtil;
import com.valsalio.didi.utils.Md5Util;
import com.valsalio.didi.utils.SpUtil;

import java.util.HashMap;
import java.util.Objects;

public class LoginPresenter extends BasePresenter<LoginContract.View> implements LoginContract.Presenter {
    @Override
    public void sendData(String account,final String password) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("loginName",account);
        // The password is sent as whatever Md5Util.md5Decode returns, not as typed.
        map.put("password", Md5Util.md5Decode(password));
        String deviceId = SpUtil.getDeviceId();
        // The device id is taken from the stored value first, then the IMEI, then a pseudo id; it
        // is saved back so later logins reuse the same value.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = DeviceUtil.getImei(MainApp.Companion.getContext());
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = DeviceUtil.getUniquePsuedoID();
            }
        }
        SpUtil.setDeviceId(deviceId);
        map.put("deviceId", deviceId);
        map.put("deviceName", DeviceUtil.getManufacturerName());
        // Resolution is sent as width and height joined by an asterisk, e.g. "1080*1920".
        map.put("resolution", DeviceUtil.getScreenWidth() + "*" + DeviceUtil.getScreenHeight());
        map.put("softwareVersion", DeviceUtil.getOSVersionName());
        map.put("deviceVersion", DeviceUtil.getModelName());
        addSubscribe(create(ApiService.class).reqLogin(map), new BaseObserver<LoginBean>(getView()) {
            @Override
            public void onSuccess(LoginBean bean) {
                // The user id must be stored before getUserInfo runs, because its handler reads it
                // back from SpUtil to fill the bean.
                SpUtil.setAccessToken(bean.getAccessToken());
                SpUtil.setUserId(bean.getUserId());
                SpUtil.setLastLoginUserAccount(account);
                getUserInfo();
            }
        });
    }

    private void getUserInfo() {
        addSubscribe(create(ApiService.class).getMyUserInfo(1), new BaseObserver<UserBean>(getView()) {
            @Override
            public void onSuccess(UserBean bean) {
                // A null profile ends the flow without calling the view.
                if (bean != null) {
                    bean.setUserId(SpUtil.getUserId());
                    SpUtil.setInviteCode(bean.getInviteCode());
                    SpUtil.writeUserBean(bean);
                    // The stored user id is cleared only after it has been copied into the bean
                    // written by writeUserBean.
                    SpUtil.setUserId("");
                    Objects.requireNonNull(getView()).success(bean);
                }
            }
        });
    }
}
