package com.zalrorel.winkchat.model.beans

import com.alibaba.fastjson.JSONObject

/**
 * A socket push that has no bean of its own: its event code and JSON body.
 */
class SocketEvent(val code: Int, val json: JSONObject?)
