/*
 * Requests the phone-number area list from the API service and hands the result to the attached
 * view. The request is registered through addSubscribe, and BaseObserver receives the view.
 * requireNonNull throws if create returns null, or if getView() is null when the result arrives.
 */
package com.valsalio.didi.main.forgetPwd.phoneNumArea;

import com.valsalio.didi.api.ApiService;
import com.valsalio.didi.base.mvp.BasePresenter;
import com.valsalio.didi.http.BaseObserver;

import java.util.ArrayList;
import java.util.Objects;

public class PhoneNumAreaPresenter extends BasePresenter<PhoneNumAreaContract.View> implements PhoneNumAreaContract.Presenter{

    @Override
    public void sendReqData() {
        addSubscribe(Objects.requireNonNull(create(ApiService.class)
                .getPhoneNumAreaList()), new BaseObserver<ArrayList<PhoneNumAreaBean>>(getView()) {
            @Override
            public void onSuccess(ArrayList<PhoneNumAreaBean> list) {
                Objects.requireNonNull(PhoneNumAreaPresenter.this.getView()).notifyAdapterDataChang(list);
            }
        });
    }
    
}
