/*
 * Payment order bean; Gson's SerializedName maps the JSON key package onto packageX, because
 * package is a Java keyword and can't be a field name.
 */
package com.zalrorel.winkchat.model.beans;

import com.google.gson.annotations.SerializedName;

/**
 * A WeChat Pay order, the fields of its PayReq.
 */
public class WxPayBean {
    public String appid;
    public String partnerid;
    public String prepayid;
    @SerializedName("package")
    public String packageX;
    public String noncestr;
    public String timestamp;
    public String sign;
}
