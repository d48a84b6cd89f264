/*
 * Event object that carries only an array of effect ids.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * socket effect :
 */

public class SocketEffectChangedEvent {

    public int[] effect_ids;

}
