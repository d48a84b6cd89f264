/*
 * One type serves both levels of the tree, so right is set on groups and may be null on careers.
 */
package com.zalrorel.winkchat.model.beans;

import java.util.List;

/**
 * A career group with its careers in right, or a career.
 */
public class JobBean {
    public String id;
    public String name;
    public boolean isSelected;
    public List<JobBean> right;
}
