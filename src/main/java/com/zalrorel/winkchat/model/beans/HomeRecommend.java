/*
 * Holds one page; each RecommendItem's type picks a feed row or a room row.
 */
package com.zalrorel.winkchat.model.beans;

import java.util.List;

/**
 * A page of the home recommendations: feeds and rooms in the order shown.
 */
public class HomeRecommend {
    public List<RecommendItem> items;
}
