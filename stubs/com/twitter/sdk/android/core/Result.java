// Stands in for the Twitter kit's Result: what a successful call carries.
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
