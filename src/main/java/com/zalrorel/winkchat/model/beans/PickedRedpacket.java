package com.zalrorel.winkchat.model.beans;

/**
 * A red packet the user opened.
 */
public class PickedRedpacket extends Redpacket {
}
