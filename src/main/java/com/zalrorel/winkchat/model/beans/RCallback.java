package com.zalrorel.winkchat.model.beans;

/**
 * Common type of the replies handed to PostRequest.onCallbackListener.onResponse; listeners cast
 * it back to the reply class of the request they made.
 */
public abstract class RCallback {
}
