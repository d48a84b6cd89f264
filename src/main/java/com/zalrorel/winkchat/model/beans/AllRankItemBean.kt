package com.zalrorel.winkchat.model.beans

/**
 *
 *  魅力   、 土豪   对 应 实体
 *
 */
class AllRankItemBean(
        val no:Int,
        val score:Int,//分值
        val user: UserInfo
)
