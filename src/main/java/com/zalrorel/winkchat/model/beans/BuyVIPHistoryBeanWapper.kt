/*
 * Wraps the VIP purchase records, which are null when the reply had none.
 */
package com.zalrorel.winkchat.model.beans

class BuyVIPHistoryBeanWapper {
    var records: List<BuyVIPHistoryBean>? = null
}
