/*
 * Models the task centre reply and makes each task parcelable so it can move between Android
 * components. Task writes its fields to a Parcel in a fixed order, and its Parcel constructor
 * reads them back in exactly that order. Prize and PrizeGift follow the same pattern: a Task holds
 * one Prize, and a Prize holds a typed list of PrizeGift. Only the nested classes are parcelable;
 * TaskBean itself and its three lists are not.
 */
package com.zalrorel.winkchat.model.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The task lists: newbie tasks until newbie_finish, then daily tasks, and the advanced ones.
 */
public class TaskBean {
    public boolean newbie_finish;
    public List<Task> newbies;
    public List<Task> dailys;
    public List<Task> advances;

    /**
     * A task; progress is [done, needed], target the screen it leads to (target_type 0) or a
     * link, and prize the coins and gifts it gives.
     */
    public static class Task implements Parcelable {
        public long dbid;
        public String name;
        public String desc;
        public int state;
        public List<Integer> progress;
        public int target_type;
        public String target;
        public Prize prize;

        public Task() {
        }

        /**
         * Reads in the order writeToParcel writes; a field moved on one side and not the other
         * shifts every later value into the wrong field.
         */
        protected Task(Parcel in) {
            dbid = in.readLong();
            name = in.readString();
            desc = in.readString();
            state = in.readInt();
            // A zero byte means progress was null when written, so it stays null here rather than
            // becoming an empty list.
            if (in.readByte() != 0) {
                progress = new ArrayList<>();
                in.readList(progress, Integer.class.getClassLoader());
            }
            target_type = in.readInt();
            target = in.readString();
            // A prize that writeParcelable wrote as null comes back as null.
            prize = in.readParcelable(Prize.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(dbid);
            dest.writeString(name);
            dest.writeString(desc);
            dest.writeInt(state);
            // Presence byte, 0 for null and 1 otherwise, which tells the reader whether a list
            // follows.
            dest.writeByte((byte) (progress == null ? 0 : 1));
            if (progress != null) {
                dest.writeList(progress);
            }
            dest.writeInt(target_type);
            dest.writeString(target);
            dest.writeParcelable(prize, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android looks this field up by name to rebuild tasks, so it must stay public, static,
         * final and named CREATOR.
         */
        public static final Creator<Task> CREATOR = new Creator<Task>() {
            @Override
            public Task createFromParcel(Parcel in) {
                return new Task(in);
            }

            @Override
            public Task[] newArray(int size) {
                return new Task[size];
            }
        };
    }

    public static class Prize implements Parcelable {
        public int coin;
        public List<PrizeGift> gifts;

        public Prize() {
        }

        protected Prize(Parcel in) {
            coin = in.readInt();
            // Returns null when a null list was written, and otherwise a new list built with
            // PrizeGift.CREATOR.
            gifts = in.createTypedArrayList(PrizeGift.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(coin);
            // writeTypedList writes no class names, so the reader must rebuild the elements with
            // PrizeGift.CREATOR.
            dest.writeTypedList(gifts);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Prize> CREATOR = new Creator<Prize>() {
            @Override
            public Prize createFromParcel(Parcel in) {
                return new Prize(in);
            }

            @Override
            public Prize[] newArray(int size) {
                return new Prize[size];
            }
        };
    }

    /**
     * n of gift id.
     */
    public static class PrizeGift implements Parcelable {
        public int id;
        public int n;

        public PrizeGift() {
        }

        /**
         * Reads id and then n, the order that writeToParcel uses.
         */
        protected PrizeGift(Parcel in) {
            id = in.readInt();
            n = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeInt(n);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<PrizeGift> CREATOR = new Creator<PrizeGift>() {
            @Override
            public PrizeGift createFromParcel(Parcel in) {
                return new PrizeGift(in);
            }

            @Override
            public PrizeGift[] newArray(int size) {
                return new PrizeGift[size];
            }
        };
    }
}
