/*
 * Wraps the career groups, each a JobBean holding its careers in right.
 */
package com.zalrorel.winkchat.model.beans;

import java.util.List;

public class Jobs {
    public List<JobBean> datas;
}
