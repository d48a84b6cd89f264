/*
 * Failures arrive in two forms. A reply with ok false goes through onNext, and a connection or
 * parsing error goes through onError. Both forms are passed to NetResult.globalHandlerError with a
 * code and a message.
 */
package com.zalrorel.winkchat.model.http.retrofit;

import com.zalrorel.winkchat.model.beans.NetBean;
import com.zalrorel.winkchat.model.http.INetObserver;
import com.zalrorel.winkchat.model.http.NetResult;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of an API request that hands over the whole reply when it is ok; failures go to the
 * app's common handling (toast, or logout when the session ended).
 */
public abstract class BaseObserver<T> implements Observer<NetBean<T>> {
    private final INetObserver observer;

    public BaseObserver(INetObserver observer) {
        this.observer = observer;
    }

    protected abstract void onSuccess(NetBean<T> result);

    @Override
    public void onSubscribe(Disposable d) {
        // The owner keeps the Disposable so it can stop the request when it ends.
        observer.add(d);
    }

    @Override
    public void onNext(NetBean<T> result) {
        if (result.ok) {
            onSuccess(result);
        } else {
            // An error_code of 0 is replaced by SERVER_ERROR, and a null description becomes "".
            // Example: {ok:false, error_code:0} is reported as SERVER_ERROR with an empty message.
            NetResult.globalHandlerError(result.error_code == 0 ? NetResult.SERVER_ERROR : result.error_code,
                    new Throwable(result.description == null ? "" : result.description));
        }
    }

    @Override
    public void onError(Throwable e) {
        // Errors without a reply are reported as ERROR, with the text that castErrorMsg makes from
        // e.
        NetResult.globalHandlerError(NetResult.ERROR, new Throwable(NetResult.castErrorMsg(e)));
    }

    @Override
    public void onComplete() {
    }
}
