package com.valsalio.didi.main.im.message;

import com.valsalio.didi.base.mvp.IView;
import com.valsalio.didi.http.ApiException;

/**
 * A red packet screen; showError gets the payment-password errors of a send.
 */
public interface IRedPacketView extends IView {

    void showError(ApiException e);
}
