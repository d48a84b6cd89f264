/*
 * Holds one VIP purchase record as mutable properties that start at zero, false or null and are
 * set after construction; it has no behaviour of its own.
 */
package com.zalrorel.winkchat.model.beans

/**
 *
 * 购买 vip 历史实体对应
 */
class BuyVIPHistoryBean {
    var record_id:Long=0
    var days:Int=0
    var price:Int=0
    var pay_channel:Int=0
    var pay_time:Int=0

    var receiver_uid:String?=null
    var price_str:String?=null
    var receiver_username:String?=null
    var receive_state:Int=0
    var receive_time:Int=0
    var receive_expired_at:Int=0
    var vip_enable_time:Int=0
    var vip_disable_time:Int=0

    var isReSend:Boolean=false
}
