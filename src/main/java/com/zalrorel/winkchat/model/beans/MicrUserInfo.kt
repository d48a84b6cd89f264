package com.zalrorel.winkchat.model.beans

/**
 *
 *  多麥  添加成員 時 返回 的 用戶  選擇 狀態
 *
 */
data class MicrUserInfo(var userid:String,
                        var username:String,
                        var avater:String,
                        var position:Int

){
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it.
     */
    var isSelect:Boolean=false//用戶是否被選中
}
