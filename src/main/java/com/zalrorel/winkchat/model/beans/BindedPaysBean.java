/*
 * Withdrawal targets as public fields: the card list, the third-party list, and the channel and id
 * used last. Only ThirdPaysBean is Serializable, so it alone can go into a Bundle whole.
 */
package com.zalrorel.winkchat.model.beans;

import java.io.Serializable;
import java.util.List;

/**
 * The bank cards and third-party accounts the user can withdraw to, and the one used last.
 */
public class BindedPaysBean {
    public List<CardsBean> cards;
    public List<ThirdPaysBean> thirdPays;
    public String lastUsedChannel;
    public String lastUsedId;

    public static class CardsBean {
        public long id;
        public String bank;
        public String card_no;
        public String display;
    }

    public static class ThirdPaysBean implements Serializable {
        public long id;
        public String channel;
        public String account;
    }
}
