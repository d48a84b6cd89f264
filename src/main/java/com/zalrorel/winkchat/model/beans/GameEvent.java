/*
 * Carries one game command with its ids, timing, dice number, question ids, and ready and score
 * state. Gson prints it as JSON. As a Parcelable it can pass between Android components, but the
 * parcel holds only part of the fields.
 */
package com.zalrorel.winkchat.model.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class GameEvent implements Parcelable {

    public String proposal;//提议标识(时间戳)
    public long random_id;//游戏唯一ID
    public long channel_id;//云信channel ID
    public String command;//游戏动作
    public long round_id;//第几局
    public String inviter_id;//邀请人ID
    public int timeout;//超时时间
    public int tod_id;//游戏ID
    public int[] question_id;//问题ID
    public String user_id;
    public int num;//投掷骰子的点数
    public String next_dealer;//下一个的玩家ID
    public int messageType;//1文本2图片3语音4视频

    public int peer_finger;//对方竞猜的手指

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public boolean self_ready;
    public int rest_times;//还剩几次猜手指
    public int self_score;//积分
    public int peer_score;
    public int agree_id;
    public boolean peer_ready;

    public GameEvent() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Adding or moving a field needs the same
     * change in both, or every later value is read from the wrong slot.
     */
    protected GameEvent(Parcel in) {
        command = in.readString();
        random_id = in.readLong();
        channel_id = in.readLong();
        round_id = in.readLong();
        inviter_id = in.readString();
        timeout = in.readInt();
        tod_id = in.readInt();
        question_id = in.createIntArray();
        user_id = in.readString();
        num = in.readInt();
        next_dealer = in.readString();
        messageType = in.readInt();
    }

    @Override
    public  int describeContents() {
        return 0;
    }

    /**
     * Writes twelve fields. proposal, peer_finger, self_ready, peer_ready, rest_times, the two
     * scores and agree_id are not written, so a parcelled copy holds their defaults.
     */
    @Override
    public  void writeToParcel(Parcel dest, int flags) {
        dest.writeString(command);
        dest.writeLong(random_id);
        dest.writeLong(channel_id);
        dest.writeLong(round_id);
        dest.writeString(inviter_id);
        dest.writeInt(timeout);
        dest.writeInt(tod_id);
        // writeIntArray accepts a null array, and createIntArray then gives null back.
        dest.writeIntArray(question_id);
        dest.writeString(user_id);
        dest.writeInt(num);
        dest.writeString(next_dealer);
        dest.writeInt(messageType);
    }

    public static final Creator<GameEvent> CREATOR = new Creator<GameEvent>() {
        @Override
        public  GameEvent createFromParcel(Parcel in) {
            return new GameEvent(in);
        }

        @Override
        public  GameEvent[] newArray(int size) {
            return new GameEvent[size];
        }
    };
}
