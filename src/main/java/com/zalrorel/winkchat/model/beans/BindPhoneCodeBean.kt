/*
 * Reply holding phone_code_hash, which is null until set.
 */
package com.zalrorel.winkchat.model.beans

class BindPhoneCodeBean {
    var phone_code_hash: String? = null
}
