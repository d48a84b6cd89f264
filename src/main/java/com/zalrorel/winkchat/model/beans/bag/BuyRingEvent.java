/*
 * Event bean that carries only the bought goods id.
 */
package com.zalrorel.winkchat.model.beans.bag;

/**
 * Posted on RxBus2 when a ring was bought, to offer giving it.
 */
public class BuyRingEvent {
    public int goods_id;
}
