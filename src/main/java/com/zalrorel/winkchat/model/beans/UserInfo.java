/*
 * UserInfo is the main user profile bean, passed between Android components as a Parcelable and
 * built from JSON by Gson in castToUserInfo. Its static cast methods convert between UserInfo,
 * UserFull.result and UserInfoBean.ResultBean by writing the source to JSON with Gson and reading
 * that JSON back as the target type, so fields carry over only where their JSON names match.
 * toSimpleJson produces a smaller fastjson string without the list fields, and getCpState derives
 * the couple state from mate_id.
 */
package com.zalrorel.winkchat.model.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import java.util.List;

/**
 * User profile bean. Its parcel layout is the field order of writeToParcel, which the Parcel
 * constructor mirrors, with the no field last.
 */
public class UserInfo implements Parcelable {

    public String id;
    public String no;
    public String name;
    public String birthday;
    public Photo photo;
    public List<Photo> photos;
    public int gender;
    public int age;
    public String cc;
    public String platform;
    public String version;
    public int height;
    public int weight;
    public boolean vip = false;
    public boolean online;
    public int distance;
    /**
     * score is a String here and goes through the parcel with writeString, unlike the double score
     * in UserFull.result.
     */
    public String score;
    public int rank;
    public int created_at;
    public int od;
    public int constellation;
    public boolean ipp;
    public String city;
    public boolean certified;//是否通过了人脸认证, boolean
    public String real_name;//真实姓名（为空时未通过真实认证）, str, optional
    public String idcard;//身份证号（为空时未通过真实认证）, str, optional
    public String state;
    public String coin;
    public int chance1;
    public String invite_code;
    public boolean contracted;  // 是否已联系过, boolean
    public boolean signup_success;   //是否已通过注册登录
    public int bonus_num;  //返利次数, int

    /**
     * Written with writeParcelable, so a null setting reads back as null.
     */
    public UserInfoBean.ResultBean.NotifySettingBean notify_setting;

    public int follow_state = 0;  //关注状态
    public int follow_num = 0;
    public int fans_num = 0;

    public int self_roomid;
    public int roomid;

    public boolean is_official = false;	//是否为官方账号
    /**
     * Starts as an empty string, but the Parcel constructor replaces it with the written value,
     * which may be null.
     */
    public String sig = "";
    public int relationship;
    public String career;
    public BindAccount binding;

    public int album_num;
    public int tweet_num;
    public int party_num;
    public int task_num;
    public int[] effect;
    public int coinlv;
    public int charmlv;
    public int viplvl;
    public int vip_active_right;
    public int curr_lvl_exp;
    public int lvl_up_need_exp;
    public int power;  //实力值
    public int couponNum; //优惠券数量
    public String virtual_distance;     //虚拟距离

    public String charm;
    public int sid;


    public List<Integer> switch_id;//开关列表
    public List<ReceivedGiftItem> gift_history;//总账本
    public boolean isInvited;//是否被人邀请过
    public List<Tag> tags;

    public boolean isOnMicr;//麦位状态
    public String headRingUrl;
    public String mate_id;  //cp id

    /**
     * Private, so reads go through getCpState, which updates it from mate_id.
     */
    private int cpState;  //cp 状态，mate_id 不为空时为 2


    public int team;//所在的阵营

    public UserInfo() {
    }

    /**
     * Each read must sit at the same position as its write in writeToParcel. Adding a field to
     * only one of them shifts every later value.
     */
    protected UserInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        birthday = in.readString();
        photo = in.readParcelable(Photo.class.getClassLoader());
        // createTypedArrayList pairs with writeTypedList; a null photos list reads back as null.
        photos = in.createTypedArrayList(Photo.CREATOR);
        gender = in.readInt();
        age = in.readInt();
        cc = in.readString();
        platform = in.readString();
        version = in.readString();
        height = in.readInt();
        weight = in.readInt();
        vip = in.readByte() != 0;
        online = in.readByte() != 0;
        distance = in.readInt();
        score = in.readString();
        rank = in.readInt();
        created_at = in.readInt();
        od = in.readInt();
        constellation = in.readInt();
        ipp = in.readByte() != 0;
        city = in.readString();
        certified = in.readByte() != 0;
        real_name = in.readString();
        idcard = in.readString();
        state = in.readString();
        coin = in.readString();
        chance1 = in.readInt();
        invite_code = in.readString();
        contracted = in.readByte() != 0;
        signup_success = in.readByte() != 0;
        bonus_num = in.readInt();
        notify_setting = in.readParcelable(UserInfoBean.ResultBean.NotifySettingBean.class.getClassLoader());
        follow_state = in.readInt();
        follow_num = in.readInt();
        fans_num = in.readInt();

        self_roomid = in.readInt();
        roomid = in.readInt();

        is_official = in.readByte() != 0;
        sig = in.readString();
        relationship = in.readInt();
        career = in.readString();

        binding = in.readParcelable(BindAccount.class.getClassLoader());
        album_num = in.readInt();
        tweet_num = in.readInt();
        party_num = in.readInt();
        task_num = in.readInt();
        // createIntArray pairs with writeIntArray; a null effect array comes back as null.
        effect = in.createIntArray();

        coinlv = in.readInt();
        charmlv = in.readInt();
        viplvl = in.readInt();
        curr_lvl_exp = in.readInt();
        lvl_up_need_exp = in.readInt();
        power = in.readInt();
        couponNum = in.readInt();

        virtual_distance = in.readString();
        charm = in.readString();

        sid = in.readInt();
        mate_id = in.readString();
        cpState = in.readInt();
        no = in.readString();
    }

    /**
     * The small picture of the profile photo, null without a photo.
     */
    public String getAvatar() {
        return photo == null ? null : photo.small_url;
    }

    public int getCpState() {
        // A non-empty mate_id overrides the stored value and stores 2. For example, mate_id "88"
        // with cpState 0 returns 2, and 2 stays stored even if mate_id is later cleared. An empty
        // or null mate_id returns the stored value unchanged.
        if (!TextUtils.isEmpty(mate_id)) {
            cpState = 2;
        }
        return cpState;
    }

    public void setCpState(int cpState) {
        this.cpState = cpState;
    }

    /**
     * Parcelable factory that Android uses to rebuild UserInfo objects and arrays.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    public static com.zalrorel.winkchat.model.beans.UserFull castToUserFull(UserInfo userInfo) {
        // Copies through Gson JSON. Each UserInfo field whose name matches a result field is
        // carried over, the rest are dropped, and ok on the returned UserFull is left unset.
        Gson gson = new Gson();
        com.zalrorel.winkchat.model.beans.UserFull userFull = new com.zalrorel.winkchat.model.beans.UserFull();
        com.zalrorel.winkchat.model.beans.UserFull.result r = gson.fromJson(gson.toJson(userInfo),
                UserFull.result.class);
        userFull.setResult(r);
        return userFull;
    }

    public static UserInfo castToUserInfo(UserInfoBean userInfoBean) {
        Gson gson = new Gson();
        // A null bean or a null result returns null instead of an empty UserInfo.
        if (userInfoBean == null) {
            return null;
        }
        if (userInfoBean.getResult() == null) {
            return null;
        }
        // Round trip through Gson JSON, so only fields with matching names reach the new UserInfo.
        return gson.fromJson(gson.toJson(userInfoBean.getResult()), UserInfo.class);
    }

    public static UserInfoBean castToUserInfoBean(UserInfo userInfo) {
        Gson gson = new Gson();
        if (userInfo == null) {
            return null;
        }
        UserInfoBean userInfoBean = new UserInfoBean();
        // Marks the wrapper ok as true. The result holds the UserInfo fields whose JSON names
        // match ResultBean.
        userInfoBean.setOk(true);
        userInfoBean.setResult(gson.fromJson(gson.toJson(userInfo), UserInfoBean.ResultBean.class));
        return userInfoBean;
    }

    public static String castUserId(String id) {
        // Drops the last two characters, so "10234ab" becomes "10234". A string shorter than two
        // characters throws StringIndexOutOfBoundsException, and null throws NullPointerException.
        return id.substring(0, id.length() - 2);
    }

    public  String toSimpleJson() {
        // fastjson reads public fields and getters, so getCpState runs during this call.
        JSONObject json = JSON.parseObject(JSON.toJSONString(this));
        // Removes the list-valued photos and tags and any gifts key; removing an absent key does
        // nothing.
        if (json.containsKey("photos")){
            json.remove("photos");
        }
        if (json.containsKey("tags")){
            json.remove("tags");
        }
        if (json.containsKey("gifts")){
            json.remove("gifts");
        }
        // These keys are removed without a check, which does nothing when they are absent.
        json.remove("constellationValue");
        json.remove("constellationValueE");
        return json.toJSONString();
    }

    @Override
    public int describeContents() {
        // No file descriptors in the parcel, so the flags are zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as one byte each, 1 or 0, and nested Parcelables with
        // writeParcelable, matching readByte and readParcelable in the constructor.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(birthday);
        dest.writeParcelable(photo, flags);
        dest.writeTypedList(photos);
        dest.writeInt(gender);
        dest.writeInt(age);
        dest.writeString(cc);
        dest.writeString(platform);
        dest.writeString(version);
        dest.writeInt(height);
        dest.writeInt(weight);
        dest.writeByte((byte) (vip ? 1 : 0));
        dest.writeByte((byte) (online ? 1 : 0));
        dest.writeInt(distance);
        dest.writeString(score);
        dest.writeInt(rank);

        dest.writeInt(created_at);
        dest.writeInt(od);
        dest.writeInt(constellation);

        dest.writeByte((byte) (ipp ? 1 : 0));
        dest.writeString(city);
        dest.writeByte((byte) (certified ? 1 : 0));

        dest.writeString(real_name);
        dest.writeString(idcard);

        dest.writeString(state);
        dest.writeString(coin);
        dest.writeInt(chance1);
        dest.writeString(invite_code);
        dest.writeByte((byte) (contracted ? 1 : 0));
        dest.writeByte((byte) (signup_success ? 1 : 0));
        dest.writeInt(bonus_num);
        dest.writeParcelable(notify_setting, flags);
        dest.writeInt(follow_state);
        dest.writeInt(follow_num);
        dest.writeInt(fans_num);
        dest.writeInt(self_roomid);
        dest.writeInt(roomid);
        dest.writeByte((byte) (is_official ? 1 : 0));
        dest.writeString(sig);

        dest.writeInt(relationship);
        dest.writeString(career);
        dest.writeParcelable(binding, flags);
        dest.writeInt(album_num);
        dest.writeInt(tweet_num);
        dest.writeInt(party_num);
        dest.writeInt(task_num);
        // writeIntArray writes the length and then the values, or -1 for a null array.
        dest.writeIntArray(effect);
        dest.writeInt(coinlv);
        dest.writeInt(charmlv);
        dest.writeInt(viplvl);
        dest.writeInt(curr_lvl_exp);
        dest.writeInt(lvl_up_need_exp);
        dest.writeInt(power);
        dest.writeInt(couponNum);
        dest.writeString(virtual_distance);
        dest.writeString(charm);
        dest.writeInt(sid);
        dest.writeString(mate_id);
        dest.writeInt(cpState);
        dest.writeString(no);
    }
}
