package com.zalrorel.winkchat.model.beans

/**
 *
 *   兑換比例  對  應  實  體
 *
 */
class ExchangeRateInfoBean(
        val max_draw:Int,
        val min_draw:Int,
        val cny_rate:String?,
        val usd_rate:String?,
        val note:String?,
        val tax_text:String?,
        val bind_text:String?
)
