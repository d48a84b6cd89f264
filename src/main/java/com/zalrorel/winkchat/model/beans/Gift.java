/*
 * Gift holds one gift's settings from the app config, and its static methods look up gifts and
 * sponsors by id. Each lookup fills a static HashMap from Config.getConfig() while that map is
 * empty, and then answers from the map. clearGiftAndSponsorMap empties both maps, so the next
 * lookup rebuilds them from the current config.
 */
package com.zalrorel.winkchat.model.beans;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Gift {


    public int id;
    public String name;
    public Video video;

    public int coin; //: 金币, //整数
    public int status;
    public int charm;//礼物魅力值
    public boolean gossip;
    public boolean hot;
    public int channel;
    public int sponsor_id;  //sponsor的id，可作为key通过getSponsorById查询赞助商
    public int width;//动画宽度（非屏幕宽度）
    public int height;// 动画高度（非屏幕宽度）
    public boolean isPackage;

    /**
     * Static id-to-gift index shared by every caller; an empty map means it has not been built
     * yet.
     */
    private static final Map<Integer, Gift> giftMap = new HashMap<>();
    private static final Map<Integer, Sponsor> sponsorMap = new HashMap<>();// 静态方法调用的数据也必须是静态数据

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Video getVideo() {
        return video;
    }

    public int getCoin() {
        return coin;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVideo(Video video) {
        this.video = video;
    }


    /**
     * 清除全局map索引
     */
    public static void clearGiftAndSponsorMap() {
        giftMap.clear();
        sponsorMap.clear();
    }

    public static Gift getGiftOfConfig(int giftId) {
        Config config = Config.getConfig();

        // The map is filled only while it is empty. With a null config, or a config whose gift
        // list is empty, it stays empty and the next call tries again.
        if (config != null && giftMap.isEmpty()) {
            List<Gift> gifts = config.getResult().getGifts();
            if (gifts.size() > 0) {
                for (int i = 0; i < gifts.size(); i++) {
                    Gift gift = gifts.get(i);
                    // For a repeated id the first gift wins: gift ids 5, 7, 5 keep the first 5 and
                    // give a two-entry map.
                    if (!giftMap.containsKey(gift.getId())) {
                        giftMap.put(gift.getId(),gift);
                    }
                }
            }
        }

        // Returns null for an id that is not in the config, or when nothing could be built.
        return giftMap.get(giftId);

    }


    /**
     * 获取赞助商实体对象
     * 根据id 参数中去查找
     *
     * @param sponsorId: 赞助商id
     * @return 赞助商实体对象
     */
    public static Sponsor getSponsorById(int sponsorId) {

        Config config = Config.getConfig();

        // Same lazy fill as getGiftOfConfig, keyed by sponsor id, keeping the first sponsor for a
        // repeated id.
        if (config != null && sponsorMap.isEmpty()) {
            List<Sponsor> sponsors = config.getResult().getSponsors();
            if (sponsors.size() > 0) {
                for (int i = 0; i < sponsors.size(); i++) {
                    Sponsor sponsor = sponsors.get(i);
                    if (!sponsorMap.containsKey(sponsor.getId())) {
                        sponsorMap.put(sponsor.getId(),sponsor);
                    }
                }
            }
        }

        return sponsorMap.get(sponsorId);

    }
}
