/*
 * Declares no fields or methods, so it holds no data.
 */
package com.zalrorel.winkchat.model.beans.mall;

public class MallConfigBean {
}
