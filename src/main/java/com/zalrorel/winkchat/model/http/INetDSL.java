/*
 * Holds the Observable and up to three callbacks for one request. The fields are package-visible,
 * so the Kotlin start code in this package reads them directly when the result arrives. Each
 * setter replaces the block set before it, and a block left unset stays null and is skipped.
 */
package com.zalrorel.winkchat.model.http;

import com.zalrorel.winkchat.model.beans.NetBean;

import io.reactivex.Observable;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * One API request and what to do with its result, started by private_start. The error block
 * returns true when it handled the failure; otherwise the app's common handling runs.
 */
public class INetDSL<T> {
    /**
     * Must be set before private_start subscribes to it.
     */
    private Observable<NetBean<T>> function;
    Function1<? super T, Unit> success;
    /**
     * Gets the error code and the cause, and returns whether the block handled the failure.
     */
    Function2<? super Integer, ? super Throwable, Boolean> error;
    Function0<Unit> complete;

    public Observable<NetBean<T>> getFunction() {
        return function;
    }

    public void setFunction(Observable<NetBean<T>> function) {
        this.function = function;
    }

    public void success(Function1<? super T, Unit> success) {
        this.success = success;
    }

    public void error(Function2<? super Integer, ? super Throwable, Boolean> error) {
        this.error = error;
    }

    /**
     * Runs once the request has ended, after success or error.
     */
    public void complete(Function0<Unit> complete) {
        this.complete = complete;
    }
}
