/*
 * Base RxJava observer for requests that report to a BaseView. It shows loading on subscribe,
 * hides it on each item, and splits outcomes between onSuccess and the abstract onError(String).
 * Each item is treated as a BaseResponse: code "200" goes to onSuccess. Four session codes and a
 * blacklist code post an EventBus event with value 500, unless the login screen is on top. Other
 * codes go to the view's onErrorCode. Thrown errors are sorted by exception type. Connection
 * failures become a built BaseResponse whose code switches to "100000" when the device is offline.
 */
package com.valsalio.didi.main.home;

import com.valsalio.didi.R;
import com.valsalio.didi.app.MainApp;
import com.valsalio.didi.base.BaseResponse;
import com.valsalio.didi.main.login.LoginActivity;
import com.valsalio.didi.model.EventBusBean;
import com.valsalio.didi.utils.ActivityManagerUtil;
import com.valsalio.didi.utils.NetUtil;
import com.google.gson.JsonParseException;

import io.reactivex.observers.DisposableObserver;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.text.ParseException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

import retrofit2.HttpException;

public abstract class BaseObserver<T> extends DisposableObserver<T> {


    public static final int CODE = 200;

    public static final int NETWORK_ERROR = 100000;     //网络
    public static final int CONNECT_TIMEOUT = 1005;  //请求超时
    public static final int CONNECT_ERROR = 1006;    //网络连接

    public static final int BAD_NETWORK = 1007;  //HTTP错误
    public static final int PARSE_ERROR = 1008;  //解析错误


    /**
     * May be null; every callback here checks it before touching the view.
     */
    protected BaseView view;

    public BaseObserver(BaseView view) {
        this.view = view;
    }



    @Override
    protected void onStart() {
        if (view != null) {
            //显示进度条
            view.showLoading();
        }
    }


    @Override
    public void onNext(T t) {
            try {
                if (view != null) {
                    view.hideLoading();
                }

                 // An item that is not a BaseResponse, or one with a null code, throws here. The
                 // catch turns that into onError(String) with the exception text.
                 BaseResponse response = (BaseResponse) t;
                 String code = response.getCode();
                 if (code.equals("200")) {
                     onSuccess(t);

                 } else if (view != null) {

                     if(code.equals( "010101" ) ||
                         code.equals( "010121" ) ||
                         code.equals( "010122" ) ||
                         code.equals( "010124" )

                     ){
                         // Away from the login screen, the event with value 500 is posted and the
                         // view gets nothing. On the login screen, the view receives onErrorCode
                         // instead.
                         if(!ActivityManagerUtil.getInstance().getTopActivity().equals( LoginActivity.class.getName())){
                             EventBus.getDefault().post(new EventBusBean(500));
                             return;
                         }

                         view.onErrorCode(response);
                     }
                     else if(code.equals( "isv.blacklist_user")){
                         //这个比较特殊 先判断没有在登录页面，在退出

                         if(!ActivityManagerUtil.getInstance().getTopActivity().equals( LoginActivity.class.getName())){
                             EventBus.getDefault().post(new EventBusBean(500));
                             return;
                         }
                         view.onErrorCode(response);
                     }
                     else {

                         view.onErrorCode(response);

                     }
                 }
            } catch (Exception e) {
                e.printStackTrace();
                onError(e.toString());
            }

    }

    @Override
    public void onError(Throwable e) {
        if (view != null) {
            view.hideLoading();
        }

        // Parse errors print a stack trace and reach onError(String).
        if (e instanceof HttpException) {     //   HTTP错误
            // HTTP failures show a generic unknown-error text, not the status code.
            onError(MainApp.getContext().getString(R.string.unknown_error));

        } else if (e instanceof ConnectException
                || e instanceof UnknownHostException
                || e instanceof UnknownServiceException) {   //   连接错误
            onException(CONNECT_ERROR,"");

        } else if (e instanceof InterruptedIOException) {   //  连接超时
            onException(CONNECT_TIMEOUT,"");

        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {   //  解析错误
            e.printStackTrace();
            onError(e.toString());

        }else{
            // A null Throwable fails every instanceof test, lands here and gets the generic
            // message.
            if(null != e ){

                onError(e.toString());
            }else{
                onError(MainApp.getContext().getString(R.string.unknown_error));
            }
        }
    }



    private void onException(int unknownError,String s) {
        BaseResponse response = new BaseResponse("","", s ,unknownError + "",true);
        // Both callers pass CONNECT_ERROR or CONNECT_TIMEOUT, so this branch is always taken. When
        // offline, the code becomes "100000", and onExceptions maps that to the no-network
        // message.
        if(unknownError == BAD_NETWORK || unknownError == CONNECT_ERROR ||unknownError == CONNECT_TIMEOUT){
            //HTTP错误 或者 网络异常

            if(NetUtil.isConnected()){
                //视为网络波动，供 后续自行操作
            }else{
                //视为无网络连接
                response.setCode("100000");
            }

            onExceptions(Integer.parseInt(response.getCode()),response.getMsg());

        }

        if (view != null) {
            // Runs after onExceptions, so in the offline case both the subclass's onError and the
            // view's onErrorCode receive the failure.
            view.onErrorCode(response);
        }
    }

    private void onExceptions(int code, String data) {
        // Only NETWORK_ERROR and BAD_NETWORK produce a message here. Connection errors and
        // timeouts while online reach the user only through the view's onErrorCode.
        switch (code) {
            case NETWORK_ERROR:    //无网络
                onError(MainApp.getContext().getString(R.string.no_network_please_checkout));
                break;
            case BAD_NETWORK:    //网络超时
                onError(MainApp.getContext().getString(R.string.network_timed_out));
                break;
            case CONNECT_ERROR:  //网络错误
                break;
            case CONNECT_TIMEOUT:  //网络超时
                break;
            default:
                break;
        }
    }

    public abstract void onSuccess(T t);

    /**
     * Receives displayable text from every failure path: caught exceptions, HTTP errors, parse and
     * other exceptions, and the no-network case.
     */
    public abstract void onError(String msg);   //弹toast

    @Override
    public void onComplete() {

    }

}
