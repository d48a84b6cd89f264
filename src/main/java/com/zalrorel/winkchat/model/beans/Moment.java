/*
 * Parses a moments reply into nested types: result per moment, user for its author and video for
 * its clip. All fields are private and read through getters; only likes and isLiked have setters,
 * so a moment's like state can be changed locally without a new reply.
 */
package com.zalrorel.winkchat.model.beans;

import java.io.Serializable;
import java.util.List;

/**
 * Reply listing video moments. id, likes and the video duration come as numeric strings.
 */
public class Moment extends RCallback {
    /**
     * Null until the reply is parsed; getResult hands out this same list, not a copy.
     */
    private List<result> result;

    public List<result> getResult() {
        return result;
    }

    /**
     * Serializable, like its user and video types and their Photo, so a whole moment can be put
     * into a Bundle or Intent.
     */
    public static class result implements Serializable {
        private String id;
        private String likes;
        private boolean isLiked;
        private int views;
        private user user;
        private video video;

        public String getId() {
            return id;
        }

        public String getLikes() {
            return likes;
        }

        /**
         * Takes the count as a string, so a caller adding a like must parse, add 1 and write back;
         * "9" becomes "10".
         */
        public void setLikes(String likes) {
            this.likes = likes;
        }

        public boolean isLiked() {
            return isLiked;
        }

        public void setIsLiked(boolean isLiked) {
            this.isLiked = isLiked;
        }

        public int getViews() {
            return views;
        }

        public user getUser() {
            return user;
        }

        public video getVideo() {
            return video;
        }

        public static class user implements Serializable {
            private String id;
            private String name;
            private Photo photo;
            private int gender;
            private int age;
            private int height;
            private int weight;
            private String cc;
            private boolean online;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            /**
             * The name cut to at most max characters, with "..." when it was longer.
             */
            public String getName(int max) {
                // Example: name "Alexandria" with max 4 gives "Alex..."; with max 20 it comes back
                // unchanged. A null name throws, and a negative max makes substring throw on any
                // name.
                return name.length() > max ? name.substring(0, max) + "..." : name;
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

            public int getHeight() {
                return height;
            }

            public int getWeight() {
                return weight;
            }

            public String getCc() {
                return cc;
            }

            public boolean isOnline() {
                return online;
            }
        }

        public static class video implements Serializable {
            private String url;
            /**
             * Kept as a string, so any arithmetic on the length needs a parse first.
             */
            private String duration;
            private Photo cover;

            public String getUrl() {
                return url;
            }

            public String getDuration() {
                return duration;
            }

            public Photo getCover() {
                return cover;
            }
        }
    }
}
