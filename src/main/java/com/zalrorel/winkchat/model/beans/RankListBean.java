package com.zalrorel.winkchat.model.beans;

/**
 * Reply of the ranking list request.
 */
public class RankListBean extends RCallback {
}
