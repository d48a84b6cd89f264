/*
 * Public fields for one card: id, name, bank and card number, as the server sends them.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * A bound bank card.
 */
public class CardBean {
    public long id;
    public String name;
    public String bank;
    public String card_no;
}
