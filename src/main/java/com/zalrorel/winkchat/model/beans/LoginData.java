/*
 * Plain holder of a login reply; config uses the nested result type from Config, and unread_likers
 * counts likes not yet seen.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * What login and registration return: the user, the IM token, the config, and the unread like
 * count. serverToken is the API token the app keeps for later requests.
 */
public class LoginData {
    public String userid;
    public String nim_token;
    public String serverToken;
    public UserInfo user;
    public Config.result config;
    public int unread_likers;
}
