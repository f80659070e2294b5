/*
 * Turns each BaseResponse into either onSuccess or an ApiException sent to onError, and shows the
 * view's loading indicator on start and hides it on next, error and completion. For the codes
 * listed in the when block, it posts EventBusBean(500) and stops, unless the top activity is
 * LoginActivity. Subclasses only supply onSuccess, and the view is optional.
 */
package com.valsalio.didi.http

import android.util.Log

import com.valsalio.didi.base.BaseResponse
import com.valsalio.didi.base.mvp.IView
import com.valsalio.didi.main.login.LoginActivity
import com.valsalio.didi.model.EventBusBean
import com.valsalio.didi.utils.ActivityManagerUtil

import io.reactivex.observers.DisposableObserver

import org.greenrobot.eventbus.EventBus

abstract class BaseObserver<T> : DisposableObserver<BaseResponse<T>> {

    /**
     * Null when the no-arg constructor is used, so no loading indicator is shown.
     */
    private var baseView: IView? = null

    constructor() {
    }

    constructor(view: IView?) {
        baseView = view
    }

    override fun onStart() {
        super.onStart()
        baseView?.showLoading()
    }

    override fun onNext(response: BaseResponse<T>) {
        baseView?.dismissLoading()
        Log.e("onNext", "response = ${response.code}")
        // A null code becomes "-1". That matches no case below, so unless error is false it
        // reaches onError.
        var errorCode = response.code ?: "-1"
        var msg = response.msg ?: ""
        // A missing error flag counts as an error.
        var isError = response.error ?: true
        when(errorCode){
            "010101" ,
            "010121" ,
            "010122" ,
            "010124" ,
            "isv.blacklist_user" ->{
                var curActivity = ActivityManagerUtil.getInstance().topActivity
                // On the login screen these codes fall through to the normal branch below. They
                // are not "0" or "200", so they reach onError unless error is false.
                if(curActivity != LoginActivity::class.java.name){
                    //通知其他页面登录失效的
                    EventBus.getDefault().post(EventBusBean(500))
                    Log.d("dfsafd","--------------")
                    return
                }
            }
        }
        if((errorCode == "0") or (errorCode == "200")){//请求成功
            onSuccess(response.data)
        }else {
            if(!isError){//error 字段为 false 时视为请求成功
                Log.d("dfsafd","---------errorCode-----")
                // This path passes results, not data.
                onSuccess(response.results)
            }else{
                Log.d("dfsafd","---------errorCode-----")
                // Calls this class's own onError, so the loading indicator is hidden and
                // ExceptionHandler receives the ApiException.
                onError(ApiException(errorCode, msg))//返回的是失败 请求问题
            }
        }
    }

    override fun onError(e: Throwable) {
        baseView?.dismissLoading()
        //传入异常，通过异常、异常code 对应语言处理得出的错误信息
        ExceptionHandler.handleException(e)
    }

    override fun onComplete() {
        baseView?.dismissLoading()
        //取消订阅的作用是可以让 Observable 发送完事件之后用它来释放掉订阅关系，避免内存泄漏。
        dispose()
    }

    /**
     * 成功后的回调
     */
    abstract fun onSuccess(data: T?)
}
