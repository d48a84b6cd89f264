/*
 * Extends RCallback so it can travel through the same callback path. The fields have only getters
 * and keep their defaults, false, null and 0, unless deserialization fills them.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * Reply envelope of the Call requests: ok, result, error_code and description. A failed request
 * has ok false and the server's reason, such as "TOKEN_INVALID", in description.
 */
public class BaseBean<T> extends RCallback {
    private boolean ok;
    private T result;
    private int error_code;
    private String description;

    public boolean isOk() {
        return ok;
    }

    public T getResult() {
        return result;
    }

    public int getError_code() {
        return error_code;
    }

    public String getDescription() {
        return description;
    }
}
