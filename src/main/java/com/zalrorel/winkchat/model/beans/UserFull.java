/*
 * UserFull wraps a user profile, the nested result class, together with an ok string, and both
 * travel through Android Parcel and Java serialization. Parcel writing and reading are paired:
 * writeToParcel emits fields in a fixed order and the Parcel constructor reads them back in
 * exactly that order, so the two must change together. UserInfo.castToUserFull fills a result by
 * copying a UserInfo through Gson JSON, matching fields by name.
 */
package com.zalrorel.winkchat.model.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

@Deprecated
public class UserFull extends RCallback implements Serializable, Parcelable {
    private String ok;
    private result result;

    public UserFull() {
    }

    /**
     * Reads ok then result, the same order writeToParcel writes them. The class loader of result
     * lets the nested Parcelable be recreated.
     */
    protected UserFull(Parcel in) {
        this.ok = in.readString();
        this.result = in.readParcelable(result.class.getClassLoader());
    }

    /**
     * Parcelable factory that Android calls to rebuild UserFull objects and arrays from a Parcel.
     */
    public static final Creator<UserFull> CREATOR = new Creator<UserFull>() {
        @Override
        public UserFull createFromParcel(Parcel in) {
            return new UserFull(in);
        }

        @Override
        public UserFull[] newArray(int size) {
            return new UserFull[size];
        }
    };

    public String getOk() {
        return ok;
    }

    public com.zalrorel.winkchat.model.beans.UserFull.result getResult() {
        return result;
    }

    public void setResult(com.zalrorel.winkchat.model.beans.UserFull.result result) {
        this.result = result;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ok);
        // writeParcelable records the class name before the fields, and readParcelable uses that
        // name to find result.CREATOR.
        dest.writeParcelable(result, flags);
    }


    /**
     * UserFull中人的信息
     */
    @Deprecated
    public static class result implements Serializable, Parcelable {
        private String id;
        private String no;
        private String name;
        private Photo photo;
        private List<Photo> photos;
        private int gender;
        private int age;
        private String cc;
        private String platform;
        private String version;
        private int height;
        private int weight;
        private List<Tag> tags;
        private boolean vip;
        private boolean online;
        private int distance;
        private double score;
        private int rank;
        private int created_at;
        private String state;

        public int[] effect; //装扮

        /**
         * The Parcel constructor overwrites city and the three counts with the written values, so
         * city can come back null even though it starts as an empty string.
         */
        public String city = "";             //所在城市
        public int follow_state = 0;          //已关注状态
        public int follow_num = 0;           //关注总数
        public int fans_num = 0;             //粉丝总数
        public boolean is_official = false;	//是否为官方账号
        public int self_roomid;             //自己房间号
        public int roomid;                  //正在房间
        /**VIP等级属性
         */
        public int coinlv;
        public int charmlv;
        public int viplvl;

        /**
         * Reads the same sequence that writeToParcel writes. Here created_at follows fans_num
         * rather than rank, so both methods must keep it in that position.
         */
        protected result(Parcel in) {
            this.id = in.readString();
            this.no = in.readString();
            this.name = in.readString();
            this.photo = in.readParcelable(Photo.class.getClassLoader());
            // createTypedArrayList pairs with writeTypedList and rebuilds each Photo through
            // Photo.CREATOR.
            this.photos = in.createTypedArrayList(Photo.CREATOR);
            this.gender = in.readInt();
            this.age = in.readInt();
            this.cc = in.readString();
            this.platform = in.readString();
            this.version = in.readString();
            this.height = in.readInt();
            this.weight = in.readInt();
            // Booleans travel as one byte, 1 for true and 0 for false; any nonzero byte reads as
            // true.
            this.vip = in.readByte() != 0;
            this.online = in.readByte() != 0;
            this.distance = in.readInt();
            this.score = in.readDouble();
            this.rank = in.readInt();

            this.city = in.readString();

            this.follow_state = in.readInt();

            this.follow_num = in.readInt();
            this.fans_num = in.readInt();
            this.created_at = in.readInt();

            this.state = in.readString();

            this.self_roomid = in.readInt();
            this.roomid = in.readInt();
        }

        /**
         * Factory that readParcelable finds by class name when UserFull's constructor rebuilds its
         * result.
         */
        public static final Creator<result> CREATOR = new Creator<result>() {
            @Override
            public result createFromParcel(Parcel in) {
                return new result(in);
            }

            @Override
            public result[] newArray(int size) {
                return new result[size];
            }
        };

        public List<Photo> getPhotos() {
            return photos;
        }

        public void setPhotos(List<Photo> photos) {
            this.photos = photos;
        }

        public String getPlatform() {
            // Returns an empty string instead of null, so callers can compare or display it
            // without a null check.
            return platform == null ? "" : platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public String getVersion() {
            // Same null-to-empty rule as getPlatform.
            return version == null ? "" : version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public int getCreated_at() {
            return created_at;
        }

        public void setCreated_at(int created_at) {
            this.created_at = created_at;
        }

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public double getScore() {
            return score;
        }

        public void setScore(double score) {
            this.score = score;
        }

        public String getNo() {
            return no;
        }

        public void setNo(String no) {
            this.no = no;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Photo getPhoto() {
            return photo;
        }

        public int getGender() {
            return gender;
        }

        public int getAge() {
            return age;
        }

        public String getCc() {
            return cc;
        }

        public int getHeight() {
            return height;
        }

        public int getWeight() {
            return weight;
        }

        public boolean isVip() {
            return vip;
        }

        public List<Tag> getTags() {
            return tags;
        }

        public boolean isOnline() {
            return online;
        }

        public int getDistance() {
            return distance;
        }

        public String getState() {
            return state;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order is the parcel layout. The constructor above must read the fields in this
            // same order and with matching types.
            dest.writeString(this.id);
            dest.writeString(this.no);
            dest.writeString(this.name);
            dest.writeParcelable(this.photo, flags);
            // writeTypedList writes the element count and then each Photo; a null list reads back
            // as null.
            dest.writeTypedList(this.photos);
            dest.writeInt(this.gender);
            dest.writeInt(this.age);
            dest.writeString(this.cc);
            dest.writeString(this.platform);
            dest.writeString(this.version);
            dest.writeInt(this.height);
            dest.writeInt(this.weight);
            dest.writeByte((byte) (this.vip ? 1 : 0));
            dest.writeByte((byte) (this.online ? 1 : 0));
            dest.writeInt(this.distance);
            dest.writeDouble(this.score);
            dest.writeInt(this.rank);

            dest.writeString(this.city);

            dest.writeInt(this.follow_state);

            // created_at is written here, after the follow counts, not next to rank.
            dest.writeInt(follow_num);
            dest.writeInt(fans_num);
            dest.writeInt(created_at);

            dest.writeString(state);

            dest.writeInt(self_roomid);
            dest.writeInt(roomid);
        }

        @Override
        public int describeContents() {
            // No file descriptors, so zero.
            return 0;
        }
    }
}
