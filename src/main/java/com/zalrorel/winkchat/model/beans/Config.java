/*
 * Holds the app's server configuration as a Gson-parsed object in a static field, with a string
 * copy kept in CacheManager under "sys_config". saveConfig is the write path: it clears the gift
 * and sponsor maps, parses the JSON, stores the cache, posts ConfigUpdatedEvent, and hands
 * animation effects and gifts to SVGAnimationUtils for preloading and mapping. getConfig is the
 * read path; it returns the static copy or rebuilds it from the stored string. Scalar settings
 * live on the nested result object, but many of its list and object getters read StaticConfig.get
 * instead and return null while that is unset. The remaining nested classes are plain beans that
 * carry JSON data.
 */
package com.zalrorel.winkchat.model.beans;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.zalrorel.winkchat.bus.RxBus2;
import com.zalrorel.winkchat.bus.busBeans.ConfigUpdatedEvent;
import com.zalrorel.winkchat.cache.CacheManager;
import com.zalrorel.winkchat.chatRoom.bean.RoomBgBean;
import com.zalrorel.winkchat.model.beans.mall.GoodsTypeConfig;
import com.zalrorel.winkchat.model.beans.mall.MallGoodsConfigBean;
import com.zalrorel.winkchat.utils.LogUtil;
import com.zalrorel.winkchat.utils.SVGAnimationUtils;
import com.xuhao.didi.socket.common.interfaces.utils.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Response wrapper with ok kept as a string, a result object and a description. saveConfig(result)
 * sets ok to the text "true".
 */
public class Config extends RCallback {

    /**
     * ok : true
     * result : {}
     */

    private String ok;
    /**
     * Gson fills this field from the JSON "result" key; the field has the same name as its nested
     * class.
     */
    private result result;
    private String description;

    public String getOk() {
        return ok;
    }

    public String getDescription() {
        return description;
    }

    public Config.result getResult() {
        return result;
    }

    public void setOk(String ok) {
        this.ok = ok;
    }

    public void setResult(Config.result result) {
        this.result = result;
    }

    /**
     * Parsed config shared by every static method here. It is null until saveConfig runs or
     * getConfig loads it successfully.
     */
    private static Config configCache;

    /**
     * Does nothing for a null or empty string. Otherwise it replaces the cache with whatever Gson
     * returns, even null. The stored copy, the update event and the animation steps run only when
     * the parse produced a result object.
     */
    public static void saveConfig(String configString) {
        LogUtil.e("config", "saveConfig");
        if (TextUtils.isEmpty(configString)) {
            return;
        } else {
            // The maps are cleared before parsing, so old gift and sponsor lookups are dropped
            // even when the new JSON yields no result.
            Gift.clearGiftAndSponsorMap();
            // Gson returns null for blank input and throws on malformed JSON, and by then the maps
            // are already cleared.
            Config config = new Gson().fromJson(configString, Config.class);
            configCache = config;
            if(configCache!=null&&configCache.getResult()!=null){
                // Storing the raw string lets getConfig rebuild the cache whenever configCache is
                // null.
                CacheManager.INSTANCE.put("sys_config", android.text.TextUtils.isEmpty(configString) ?"":configString);
                //config发生变化，需要发布通知更新数据
                RxBus2.getInstance().post(new ConfigUpdatedEvent());
                //动画视频配置加载完成后，将可下载内容加入下载队列
                List<AnimationEffect> effectsList = configCache.getResult().getEffects();
                List<Gift> giftsList = configCache.getResult().getGifts() ;
                // Gift preloading also waits on a non-null effects list, and a null gift list is
                // passed through unchanged.
                if (effectsList != null){
                    SVGAnimationUtils.preloadAllSVGFiles(effectsList);
                    SVGAnimationUtils.preloadAllSVGGiftFiles(giftsList);
                }
                //更新动画缓存数据，将 effects 转换为映射
                SVGAnimationUtils.transformDataToMap();

            }

        }
    }

    /**
     * Lets code that already holds a result object run the same string path. The object is wrapped
     * with ok set to "true", written to JSON with fastjson and parsed back with Gson, so caching,
     * the event and preloading run as they do for server JSON.
     */
    public static void saveConfig(result configResult){
        Config config = new Config();
        config.setResult(configResult);
        config.setOk("true");
        saveConfig(JSON.toJSONString(config));
    }

    /**
     * <p>判断新修改的 动画效果数据中存在更换的视频数据
     */
    private static boolean isItemChanged(Config.AnimationEffect itemCache, Config.AnimationEffect item){
        return item !=null && item.video !=null
                && !TextUtils.isEmpty(item.video.url)
                && (itemCache == null
                || itemCache.video == null
                || !item.video.url.equals(itemCache.video.url));
    }

    /**
     * Returns the static copy when there is one; otherwise it parses the string saved under
     * "sys_config" and caches the result. When nothing is stored it returns null, and the next
     * call checks the store again. It skips the clearing, event and preload steps of saveConfig.
     */
    public static Config getConfig(){
        if(configCache!=null){
            return configCache;
        }else {
            String configString = CacheManager.INSTANCE.get("sys_config");
            if(configString != null){
                // A malformed stored string makes Gson throw here. An empty string parses to null
                // and leaves the cache empty.
                Config config = new Gson().fromJson(configString, Config.class);
                configCache = config;
            }
        }
        return configCache;
    }

    /**
     * Null when no config can be loaded, or when the loaded config has no result.
     */
    public static result getConfigValue(){
        result r = null;
        Config config = getConfig();
        if(config != null){
            r = config.result;
        }
        return r;
    }

    /**
     * 根据礼物id获取静止图
     * @param picId
     * @return
     */
    public static String getImgOfIndex(int picId){
        // The result is "" when no gifts are loaded, no gift matches or the matching gift has no
        // video cover.
        String imgUrl = "";
        Config config = getConfig();
        if(config != null && config.getResult() != null && config.getResult().getGifts() != null && config.getResult().getGifts().size()>0){
            // The size is read once, and each pass calls getGifts again, which goes back to
            // StaticConfig.get.
            for (int i = 0, size = config.getResult().getGifts().size(); i < size; i++) {
                Gift mGift = config.getResult().getGifts().get(i);
                // Only the first gift with this id is used; the break stops the loop before any
                // later duplicate. For example, picId 7 matching a gift whose video has a cover
                // returns that cover's big_url.
                if(mGift.getId() == picId){
                    if(mGift.getVideo()!= null && mGift.getVideo().getCover() != null) {
                        imgUrl =  mGift.getVideo().getCover().getBig_url();
                    }
                    break;
                }
            }
        }
        return imgUrl;
    }

    /**
     * Settings object under the JSON "result" key. Gson fills its fields. The getters for gifts,
     * effects, tags, room, goods and similar lists have no backing field here; they read the
     * shared StaticConfig.get, so they show whatever StaticConfig holds at call time.
     */
    public static class result {

        /*插屏广告展示频率*/
        public int cpm1;
        /*开屏广告展示频率*/
        public int cpm2;

        public CPConfig cp;

        /**登录即送，一次性奖励*/
        private int register_coin;
        /**男连续签到钻石数*/
        private int daily_sign_coin;
        /**男连续签到钻石数(七连签模式)*/
        private List<Integer> sign_coin7;
        /**女周签到金币数*/
        private int weekly_sign_coin;
        /**推广奖励*/
        private int share_coin;
        /**VIP签到金币数*/
        private int vip_daily_coin;
        /**广告*/
        private int ad_coin;
        /**每日匹配消耗金币*/
        private int match_cost;
        /**注册用户最小年龄*/
        private int register_age;
        /**女使用邀请码*/
        private int used_invite_code_coin;
        //开关广告
        public List<Integer> switch_id;
        //视频、相册
        public MediaConfig media;
        public boolean h4;
        /**房间功能开关*/
        public boolean h5;
        public boolean enable_custom_pay;
        /*自定义金额充值*/
        public String custom_coin_prefix;
        public String custom_coin_currency;
        public int custom_coin_rate;
        /*情侣信息*/
        public CpData cp_data;

        public static class CpData {
            public int cp_id;
            public int cp_ring;
        }

        /**
         * Like the other StaticConfig getters below, this returns null while StaticConfig.get is
         * unset and otherwise forwards the call. Callers must handle null even after a config has
         * been saved.
         */
        public String getRankRule(){
            if(StaticConfig.get == null){
                return null;
            }
            return StaticConfig.get.getRank_rule();
        }

        public RoomBean getRoom(){
            if(StaticConfig.get == null){
                return null;
            }
            return StaticConfig.get.getRoom();
        }
        /**
         * This is the same list that getItemMap indexes by id.
         */
        public List<MallGoodsConfigBean> getItems() {
            if(StaticConfig.get == null){
                return null;
            }
            return StaticConfig.get.getItems();
        }

        /**
         * The goods type list is read live from StaticConfig, like getItems.
         */
        public List<GoodsTypeConfig> getItem_types() {
            if(StaticConfig.get == null){
                return null;
            }
            return StaticConfig.get.getItem_types();
        }

        public RedpacketConfig getRedpacket(){
            if(StaticConfig.get == null){
                return null;
            }
            return StaticConfig.get.getRedpacket();
        }

        public GifassetsBean getGifassets(){
            if(StaticConfig.get == null){
                return null;
            }
            return StaticConfig.get.getGifassets();
        }

        public ArrayList<ChatTip> getChat_tips(){
            if(StaticConfig.get == null){
                return null;
            }
            return StaticConfig.get.getChat_tips();
        }

        /**
         * Charm and coin level badges come from separate StaticConfig lists but share LvlBean.
         */
        public List<LvlBean> getCharmlv_icons() {
            if(StaticConfig.get == null){
                return null;
            }
            return StaticConfig.get.getCharmlv_icons();
        }

        public List<LvlBean> getCoinlv_icons() {
            if(StaticConfig.get == null){
                return null;
            }
            return StaticConfig.get.getCoinlv_icons();
        }

        public int default_ring;
        private List<String> hello_words;

        public List<CallTagsBean> call_tags;

        /**
         * Cache that getItemMap fills lazily. Gson also sets this field if the JSON has an itemMap
         * key.
         */
        private Map<Integer, MallGoodsConfigBean> itemMap;

        /**
         * Item id to item, built on the first call that finds StaticConfig items and returned
         * unchanged afterwards, so later changes to StaticConfig items are not seen. Items sharing
         * an id keep the last one.
         */
        public Map<Integer, MallGoodsConfigBean> getItemMap() {
            // The map is created before the null checks. If StaticConfig.get or its item list is
            // null, the call returns null and the map stays empty, so a later call fills it.
            if(itemMap == null) {
                itemMap = new HashMap<>();
            } else if(!itemMap.isEmpty()) {
                return itemMap;
            }
            if(StaticConfig.get == null){
                return null;
            }
            List<MallGoodsConfigBean> tmp = StaticConfig.get.getItems();
            if(tmp == null){
                return null;
            }
            for (MallGoodsConfigBean item: tmp) {
                itemMap.put(item.getId(), item);
            }
            return itemMap;
        }

        public int last_modified;

        /**
         * A tag word that can be selected in a list. isSelect is UI state and plays no part in
         * equality.
         */
        public static class CallTagsBean {
            /**
             * word : 你好
             */
            public boolean isSelect = false;
            public int gender;
            public int id;
            public String word;

            /**
             * Two tags are equal when gender and id match, whatever their word or selection, so a
             * list or set treats a reselected copy as the same tag.
             */
            @Override
            public boolean equals(Object obj) {
                if (obj == this) {
                    return true;
                } else if(!(obj instanceof CallTagsBean)) {
                    return false;
                } else {
                    return this.gender == ((CallTagsBean)obj).gender
                            && this.id == ((CallTagsBean)obj).id;
                }
            }

            /**
             * Built from the same two fields as equals, so equal tags land in the same hash
             * bucket. Gender 1 and id 2 give 1 * 31 + 2 = 33. Different pairs can collide, such as
             * gender 0 and id 33, and equals then tells them apart.
             */
            @Override
            public int hashCode() {
                return this.gender * 31 + this.id;
            }

        }

        /**
         * Room settings that getRoom reads from StaticConfig: backgrounds, labels, emotions,
         * sounds, the wheel, and text such as the announcement.
         */
        public static class RoomBean{

            public List<RoomBgBean> bgs;
            public String follow_tip;
            public String sharing_text;
            public int minfans;
            public List<RoomLabelBean> labels;
            public List<EmotionsBean> emotions;
            public List<SoundsBean> sounds;
            public RoomWheel wheel;
            public String announcement;

            public static class RoomLabelBean {
                /**
                 * id : 1
                 * icon : {"id":1,"hash":"string","big_url":"string","small_url":"string","w":100,"h":100}
                 * name : string
                 */

                public int id;
                public Photo icon;
                public String name;

            }
            /**
             * A sound entry wraps its audio in VideoBean, which carries a URL, a cover Photo and a
             * duration.
             */
            public static class SoundsBean {
                /**
                 * id : 1
                 * name : 我是谁
                 * sound : {"id":1,"hash":"string","cover":{"id":1,"hash":"string","big_url":"string","small_url":"string","w":100,"h":100},"url":"string","duration":100}
                 */

                public int id;
                public String name;
                public VideoBean sound;

                public static class VideoBean {
                    /**
                     * id : 1
                     * hash : string
                     * cover : {"id":1,"hash":"string","big_url":"string","small_url":"string","w":100,"h":100}
                     * url : string
                     * duration : 100
                     */

                    public int id;
                    public String hash;
                    public Photo cover;
                    public String url;
                    public int duration;

                }
            }
            /**
             * An emotion holds a list of still frames, a gif and an icon, each with its own URLs
             * or sizes.
             */
            public static class EmotionsBean {
                /**
                 * id : 1
                 * type : 2
                 * name : 我是谁
                 * frames : [{"id":1,"hash":"string","big_url":"string","small_url":"string","w":200,"h":200},{"id":2,"hash":"string","big_url":"string","small_url":"string","w":200,"h":200}]
                 * gif : {"id":1,"hash":"string","cover":{"id":1,"hash":"string","big_url":"string","small_url":"string","w":100,"h":100},"url":"string","duration":100}
                 */

                public int id;
                public int type;
                public String name;
                public List<FramesBean> frames;
                public GifBean gif;

                public IconBean icon;

                public static class FramesBean {
                    /**
                     * id : 1
                     * hash : string
                     * big_url : string
                     * small_url : string
                     * w : 200
                     * h : 200
                     */

                    public int id;
                    public String hash;
                    public String big_url;
                    public String small_url;
                    public int w;
                    public int h;
                }

                /**
                 * Has the same fields as FramesBean but is a separate type, so Gson fills each
                 * from its own key.
                 */
                public static class IconBean {
                    /**
                     * id : 1
                     * hash : string
                     * big_url : string
                     * small_url : string
                     * w : 200
                     * h : 200
                     */

                    public int id;
                    public String hash;
                    public String big_url;
                    public String small_url;
                    public int w;
                    public int h;
                }

                /**
                 * Animated form of the emotion, with its own cover Photo, URL and duration.
                 */
                public static class GifBean {
                    /**
                     * id : 1
                     * hash : string
                     * cover : {"id":1,"hash":"string","big_url":"string","small_url":"string","w":100,"h":100}
                     * url : string
                     * duration : 100
                     */

                    public int id;
                    public String hash;
                    public Photo cover;
                    public String url;
                    public int duration;

                }
            }
        }

        public List<ReportReasonBean> getReport_reason(){
            if(StaticConfig.get == null){
                return null;
            }
            return StaticConfig.get.getReport_reason();
        }

        public int getRegister_coin() {
            return register_coin;
        }

        public void setRegister_coin(int register_coin) {
            this.register_coin = register_coin;
        }

        /**
         * Never returns null. A missing list yields a fresh empty list on each call, so adding to
         * that list does not change the config.
         */
        public List<String> getHello_words() {
            return hello_words == null ? new ArrayList<String>() : hello_words;
        }

        public void setHello_words(List<String> hello_words) {
            this.hello_words = hello_words;
        }

        public List<Integer> getSign_coin7() {
            return sign_coin7;
        }

        public void setSign_coin7(List<Integer> sign_coin7) {
            this.sign_coin7 = sign_coin7;
        }

        private int meet_price;

        public int getMeet_price() {
            return meet_price;
        }

        public void setMeet_price(int meet_price) {
            this.meet_price = meet_price;
        }

        public List<Tag> getTags(){
            if(StaticConfig.get == null){
                return null;
            }
            return StaticConfig.get.getTags();
        }

        /**
         * Source for getImgOfIndex and for the gift preloading in saveConfig.
         */
        public List<Gift> getGifts(){
            if(StaticConfig.get == null){
                return null;
            }
            return StaticConfig.get.getGifts();
        }

        public List<Sponsor> getSponsors(){
            if(StaticConfig.get == null){
                return null;
            }
            return StaticConfig.get.getSponsors();
        }

        /**
         * This is the list that saveConfig hands to SVGAnimationUtils for preloading.
         */
        public List<AnimationEffect> getEffects(){
            if(StaticConfig.get == null){
                return null;
            }
            return StaticConfig.get.getEffects();
        }

        private List<String> cs;

        /**
         * Follows the same null rule as getHello_words.
         */
        public List<String> getCs() {
            return cs == null ? new ArrayList<String>() : cs;
        }

        public void setCs(List<String> cs) {
            this.cs = cs;
        }

        public int getMax_tags() {
            return max_tags;
        }

        public void setMax_tags(int max_tags) {
            this.max_tags = max_tags;
        }

        private int max_tags;

        public OpenPushBean getOpen_push(){
            if(StaticConfig.get == null){
                return null;
            }
            return StaticConfig.get.getOpen_push();
        }

        private List<result.PromotionBean> promotions;

        public List<result.PromotionBean> getPromotions() {
            return promotions;
        }

        public void setPromotions(List<result.PromotionBean> promotions) {
            this.promotions = promotions;
        }

        /**
         * A promotion with start st and end et held as ints, plus strings for id, name,
         * description, discount and restriction text, and a Photo.
         */
        public static class PromotionBean{
            /**
             * id : p6
             * st : 1583236034
             * et : 1583236034
             * name : 新用户限时优惠
             * des : 限时优惠价格33元
             * discount : 6折
             * restriction : 用户每日仅开放一次，优惠期6天
             * photo : {}
             */

            private int st;
            private int et;
            private String id;
            private String name;
            private String des;
            private Photo photo;
            private String discount;
            private String restriction;

            public int getSt() {
                return st;
            }

            public void setSt(int st) {
                this.st = st;
            }

            public int getEt() {
                return et;
            }

            public void setEt(int et) {
                this.et = et;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getDes() {
                return des;
            }

            public void setDes(String des) {
                this.des = des;
            }

            public Photo getPhoto() {
                return photo;
            }

            public void setPhoto(Photo photo) {
                this.photo = photo;
            }

            public String getDiscount() {
                return discount;
            }

            public void setDiscount(String discount) {
                this.discount = discount;
            }

            public String getRestriction() {
                return restriction;
            }

            public void setRestriction(String restriction) {
                this.restriction = restriction;
            }


        }

        //                会员购买 开通VIP
        private List<result.AndroidProductsBean> android_products;

        public int getDaily_sign_coin() {
            return daily_sign_coin;
        }

        public void setDaily_sign_coin(int daily_sign_coin) {
            this.daily_sign_coin = daily_sign_coin;
        }

        public int getWeekly_sign_coin() {
            return weekly_sign_coin;
        }

        public void setWeekly_sign_coin(int weekly_sign_coin) {
            this.weekly_sign_coin = weekly_sign_coin;
        }

        public int getShare_coin() {
            return share_coin;
        }

        public void setShare_coin(int share_coin) {
            this.share_coin = share_coin;
        }

        //        VIP 签到 送金币
        public int getVip_daily_coin() {
            return vip_daily_coin;
        }

        public void setVip_daily_coin(int vip_daily_coin) {
            this.vip_daily_coin = vip_daily_coin;
        }

        //                广告奖励 返金币
        public int getAd_coin() {
            return ad_coin;
        }

        public void setAd_coin(int ad_coin) {
            this.ad_coin = ad_coin;
        }

        //                匹配服务需要收费
        public int getMatch_cost() {
            return match_cost;
        }

        public void setMatch_cost(int match_cost) {
            this.match_cost = match_cost;
        }

        //                设置用户最小年龄
        public int getRegister_age() {
            return register_age;
        }

        public void setRegister_age(int register_age) {
            this.register_age = register_age;
        }

        public int getUsed_invite_code_coin() {
            return used_invite_code_coin;
        }

        public void setUsed_invite_code_coin(int used_invite_code_coin) {
            this.used_invite_code_coin = used_invite_code_coin;
        }

        public List<result.AndroidProductsBean> getAndroid_products() {
            return android_products;
        }

        public void setAndroid_products(List<result.AndroidProductsBean> android_products) {
            this.android_products = android_products;
        }

        /**
         * A purchasable product. Prices, coins and days arrive as strings, while old_coin and the
         * per-day and bonus fields are ints. isSelect defaults to false.
         */
        public static class AndroidProductsBean {

            public boolean isSelect = false;
            private String promotion_id;
            private String description;
            private String id;
            private String old_price;
            private String coin;
            private String days;
            private String name;
            private String price;
            private String type;
            //            原价
            private int old_coin;
            public int day_coin;    //每日金币
            public int old_day_coin;//原每日金币
            public int old_days;    //原天数
            public int vip_coin_on_buy;//购买时赠送
            public String desc; //描述


            public String getPromotion_id() {
                return promotion_id;
            }

            public void setPromotion_id(String promotion_id) {
                this.promotion_id = promotion_id;
            }

            /**
             * Returns "" when the field is null; the other getters here return the raw value.
             */
            public String getDescription() {
                return description == null ? "" : description;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getOld_price() {
                return old_price;
            }

            public void setOld_price(String old_price) {
                this.old_price = old_price;
            }

            public String getCoin() {
                return coin;
            }

            public int getOld_coin() {
                return old_coin;
            }

            public void setOld_coin(int old_coin) {
                this.old_coin = old_coin;
            }

            public void setCoin(String coin) {
                this.coin = coin;
            }

            public String getDays() {
                return days;
            }

            public void setDays(String days) {
                this.days = days;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }
        }

        public static class MediaConfig {
            public int coin1;
            public int coin2;
            public int coin3;
            public int diamond1;//钻石
        }

        public static class ReportReasonBean {
            /**
             * id : 1
             * title : 真实度违规
             * description : 真实度违规
             * flag : 0
             */

            private int id;
            private String title;
            private String description;
            public int flag;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getDescription() {
                return description;
            }

            public void setDescription(String description) {
                this.description = description;
            }
        }

        /**
         * Five named assets, each a cover and gif string pair. This GifBean is a different class
         * from EmotionsBean.GifBean.
         */
        public static class GifassetsBean {

            public GifBean rdice_escape;
            public GifBean rdice_open;
            public GifBean rdice_roll;
            public GifBean rdice_see;
            public GifBean rdice_static;

            public static class GifBean {
                public String cover;
                public String gif;
            }
        }

        /**
         * One level badge with a level number, an icon Photo and a bgc string, shared by the charm
         * and coin level lists.
         */
        public static class LvlBean {
            public Photo icon;
            public int lv;
            public String bgc;
        }
    }

    /**
     * Entry in the effects list that saveConfig passes to SVGAnimationUtils; isItemChanged
     * compares two of these by video URL.
     */
    public static class AnimationEffect {
        private long id ;
        private int type ;//1-动画， 2-头饰， 3-进场
        private String name ;//动画名字
        private Video video ;

        public long getId() {
            return id;
        }

        /**
         * Takes an int and widens it into the long id.
         */
        public void setId(int id) {
            this.id = id;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Video getVideo() {
            return video;
        }

        public void setVideo(Video video) {
            this.video = video;
        }

    }

    public static class OpenPushBean{
        /*
            {
        "state": 2,//推送开关，0为关
        "interval": [1440, 2880, 30240, 43200] //单位为分钟的列表，意思是推送间隔
       */
        private int state;
        private List<Integer> interval;

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public List<Integer> getInterval() {
            return interval;
        }

        public void setInterval(List<Integer> interval) {
            this.interval = interval;
        }
    }

}
