package com.valsalio.didi.base;

import androidx.lifecycle.ViewModel;

import com.valsalio.didi.http.RetrofitClient;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * View model base of the chat screens: requests run on the io scheduler, answer on the main thread
 * and are disposed when the view model is cleared.
 */
public class BaseViewModel extends ViewModel {

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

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

    @Override
    protected void onCleared() {
        super.onCleared();
        compositeDisposable.clear();
    }
}
