package com.valsalio.didi.base.mvp;

import com.valsalio.didi.http.RetrofitClient;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Holds the attached view and the requests started for it. detachView drops the view and disposes
 * the requests still running, so no answer reaches a closed screen.
 */
public class BasePresenter<V extends IView> implements IPresenter<V> {

    private V view;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public void attachView(V view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
        compositeDisposable.clear();
    }

    /**
     * Null once the view is detached.
     */
    public V getView() {
        return view;
    }

    /**
     * The observer may take a wider type, so a BaseObserver<X?> subscribes to a request for X.
     */
    protected <T> void addSubscribe(Observable<T> observable, DisposableObserver<? super T> observer) {
        compositeDisposable.add(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer));
    }

    protected <T> T create(Class<T> service) {
        return RetrofitClient.Companion.get().getRetrofit().create(service);
    }
}
