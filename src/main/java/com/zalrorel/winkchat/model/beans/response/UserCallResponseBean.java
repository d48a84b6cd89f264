/*
 * Declares no fields or methods, so it carries no data.
 */
package com.zalrorel.winkchat.model.beans.response;

public class UserCallResponseBean {
}
