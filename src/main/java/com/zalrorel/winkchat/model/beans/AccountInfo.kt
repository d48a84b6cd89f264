/*
 * Plain holder of the login fields; every string starts null and fromTag starts at 0.
 */
package com.zalrorel.winkchat.model.beans

/**
 * Login data that AccountCache keeps in shared preferences.
 */
class AccountInfo {
    var userId: String? = null
    var serverToken: String? = null
    var nimToken: String? = null
    var phone_number: String? = null
    var phone_code_hash: String? = null
    var phone_code: String? = null
    var fromTag: Int = 0
}
