/*
 * Builds request maps for the forgot-password flow, subscribes them to ApiService calls and routes
 * each reply to the view's callbacks. Requesting a code picks email or mobile from its arguments,
 * while checking a code infers the channel from the login name. sendData has an empty body.
 */
package com.valsalio.didi.main.forgetPwd;

import android.text.TextUtils;

import com.valsalio.didi.R;
import com.valsalio.didi.api.ApiService;
import com.valsalio.didi.app.MainApp;
import com.valsalio.didi.base.mvp.BasePresenter;
import com.valsalio.didi.http.BaseObserver;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ForgetPwdPresenter extends BasePresenter<ForgetPwdContract.View> implements
		ForgetPwdContract.Presenter {

	@Override
	public void getVerCode(String phone, String account, String areaCode, String countryCode) {
		// An empty first argument selects mobile. Otherwise that argument is sent as the email
		// address, and the account, area code and country code go only into mobile requests.
		String type = TextUtils.isEmpty(phone) ? "mobile" : "email";
		HashMap<String, Object> param = new HashMap<>();
		if (type.equals("email")) {
			param.put(type, phone);
			param.put("templateCode", "user_9");
		} else {
			param.put(type, account);
			param.put("areaCode", areaCode);
			param.put("countryCode", countryCode);
			param.put("templateCode", "user_8");
		}
		// The endpoint URL is chosen per call, and the captured type decides which send-success
		// callback fires.
		addSubscribe(
				create(ApiService.class).getVerCode(
						type.equals("email") ? "https://mobile.service.example/api/user/send/email" :
								"https://mobile.service.example/api/user/send/code/mobile", param),
				new BaseObserver<Object>(getView()) {
					@Override
					public void onSuccess(Object obj) {
						if (type.equals("email")) {
							Objects.requireNonNull(ForgetPwdPresenter.this.getView()).sendEmailVerCodeSuccess();
						} else {
							Objects.requireNonNull(ForgetPwdPresenter.this.getView()).sendMobileVerCodeSuccess();
						}
					}
				});
	}

	@Override
	public void sendCheckVerificationCode(String loginName, String validCode) {
		boolean type = loginName.contains("@");

		String validCodeType = type ? "email" : "mobile";

		HashMap<String, Object> param = new HashMap<>();
		param.put("templateCode", type ? "user_9" : "user_8");
		param.put("loginName", loginName);
		param.put("validCodeType", validCodeType);
		param.put("validCode", validCode);
		param.put("type", 1);
		addSubscribe(create(ApiService.class).sendReqCheckVerificationCode(param),
				new BaseObserver<Object>(getView()) {
					@Override
					public void onSuccess(Object object) {
						// Only a Boolean reply reaches the view, and any other reply type triggers
						// no callback.
						if (object instanceof Boolean) {
							if ((boolean) object) {
								Objects.requireNonNull(ForgetPwdPresenter.this.getView()).success(loginName, validCode);
							} else {
								Objects.requireNonNull(ForgetPwdPresenter.this.getView()).failure(MainApp.Companion.getContext().getString(R.string.ver_code_error));
							}
						}
					}
				});
	}

	@Override
	public void sendData(String phone, String passWord) {

	}
}
