/*
 * Drives the two sign-up requests of the register screen. getVerCode asks the mail endpoint for a
 * code and tells the view once it is sent. sendData posts the form with the hashed password and
 * the device fields, then chains getUserInfo. The chain writes to SpUtil in a fixed order: token,
 * user id and last account first, then the profile bean with that stored id copied in, and only
 * after that is the user id cleared. Only onSuccess is overridden in both observers, so failure
 * handling is whatever BaseObserver does.
 */
package com.valsalio.didi.main.register;

import android.text.TextUtils;

import com.valsalio.didi.api.ApiService;
import com.valsalio.didi.app.MainApp;
import com.valsalio.didi.base.mvp.BasePresenter;
import com.valsalio.didi.contents.TemplateCode;
import com.valsalio.didi.http.BaseObserver;
import com.valsalio.didi.http.HttpUrl;
import com.valsalio.didi.main.login.LoginBean;
import com.valsalio.didi.model.UserBean;
import com.valsalio.didi.utils.DeviceUtil;
import com.valsalio.didi.utils.Md5Util;
import com.valsalio.didi.utils.SpUtil;

import java.util.HashMap;
import java.util.Objects;

/**
 * Registers with an email code. On success the token is kept and the user bean is stored the way
 * the login does it, so LtPassActivity and CreateKeyActivity read the new account; the user id
 * itself is stored only once the key is set up.
 */
public class RegisterPresenter extends BasePresenter<RegisterContract.View> implements RegisterContract.Presenter {

    @Override
    public void getVerCode(String email) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("email", email);
        // templateCode tells the mail endpoint which message to send; register_email ties this
        // code to registration.
        map.put("templateCode", TemplateCode.register_email);
        addSubscribe(create(ApiService.class).getVerCode(HttpUrl.SEND_EMAIL_URL, map), new BaseObserver<Object>(getView()) {
            @Override
            public void onSuccess(Object obj) {
                // requireNonNull throws NullPointerException if the view has been detached before
                // the reply arrives.
                Objects.requireNonNull(getView()).sendVerCodeSuccess();
            }
        });
    }

    @Override
    public void sendData(String email, String verCode, String password, String inviteCode) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("userName", email);
        map.put("validCode", verCode);
        map.put("validCodeType", "email");
        // The password leaves the device as the output of Md5Util.md5Decode, not as typed.
        map.put("password", Md5Util.md5Decode(password));
        map.put("inviteCode", inviteCode);
        // The same device fields as the password login.
        String deviceId = SpUtil.getDeviceId();
        // Device id fallback in three steps: the stored id, else the IMEI, else a generated pseudo
        // id.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = DeviceUtil.getImei(MainApp.getContext());
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = DeviceUtil.getUniquePsuedoID();
            }
        }
        // Written back every time, so a fallback id is reused by later requests.
        SpUtil.setDeviceId(deviceId);
        map.put("deviceId", deviceId);
        map.put("deviceName", DeviceUtil.getManufacturerName());
        // Sent as "width*height", for example "1080*2340".
        map.put("resolution", DeviceUtil.getScreenWidth() + "*" + DeviceUtil.getScreenHeight());
        map.put("softwareVersion", DeviceUtil.getOSVersionName());
        map.put("deviceVersion", DeviceUtil.getModelName());
        addSubscribe(create(ApiService.class).sendReqRegister(HttpUrl.USER_URL + "/register", map), new BaseObserver<LoginBean>(getView()) {
            @Override
            public void onSuccess(LoginBean bean) {
                SpUtil.setAccessToken(bean.getAccessToken());
                // The user id is stored only so getUserInfo can copy it into the profile bean.
                SpUtil.setUserId(bean.getUserId());
                SpUtil.setLastLoginUserAccount(email);
                // Runs only after the token has been stored above.
                getUserInfo();
            }
        });
    }

    private void getUserInfo() {
        addSubscribe(create(ApiService.class).getMyUserInfo(1), new BaseObserver<UserBean>(getView()) {
            @Override
            public void onSuccess(UserBean bean) {
                // A null bean stores nothing and never calls success, so the user id written in
                // sendData stays set.
                if (bean != null) {
                    // Copies in the id stored at registration, because writeUserBean should keep
                    // it with the profile.
                    bean.setUserId(SpUtil.getUserId());
                    SpUtil.setInviteCode(bean.getInviteCode());
                    SpUtil.writeUserBean(bean);
                    // Cleared after the bean is written, so the stored bean still holds the id.
                    SpUtil.setUserId("");
                    Objects.requireNonNull(getView()).success();
                }
            }
        });
    }
}
