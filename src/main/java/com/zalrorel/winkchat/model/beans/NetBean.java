/*
 * V fixes the result type per request, so one envelope serves every Observable reply without
 * casts.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * Reply envelope of the Observable requests, read by NetResult: ok, result, error_code and
 * description.
 */
public class NetBean<V> {
    public boolean ok;
    public V result;
    public int error_code;
    public String description;

    /** The result, as the callers that read it under data ask for it. */
    public V getData() {
        return result;
    }
}
