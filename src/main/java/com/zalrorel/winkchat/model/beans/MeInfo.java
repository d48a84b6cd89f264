/*
 * Plain data holder for the me page: profile basics, follow, fan, post, album, party and task
 * counts, and coin and diamond totals.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * <p>
 * me页面显示的基本信息
 * </p>
 */

public class MeInfo {
    public String no;
    public String name;
    public String id;
    public Photo photo;
    public int coin;
    public int follow_num;//关注的人数
    public int fans_num; //粉丝数量
    public int tweet_num;
    public int diamond;
    public int album_num;
    public int party_num;
    public int task_num;
    public int[] effect;   //装扮效果
    public TaskStateBean task_redtip_data;
}
