package com.zalrorel.winkchat.model.beans

/**
 *
 *  魅力   、 土豪   对 应 实体
 *
 */
class AllRankItemBean(
        val No:Int,
        val Score:Int,//分值
        val User: UserInfo
)
