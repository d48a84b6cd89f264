/*
 * Every property is a nullable String that starts null; callers fill in what they know before the
 * object is turned into JSON.
 */
package com.zalrorel.winkchat.model.beans

/**
 * The device description sent as JSON with login and online status.
 */
class InputDevice {
    var platform: String? = null
    var lang_code: String? = null
    var model: String? = null
    var app_version: String? = null
    var system_version: String? = null
    var channel: String? = null
    var udid: String? = null
    var theme: String? = null
    var device_token: String? = null
}
