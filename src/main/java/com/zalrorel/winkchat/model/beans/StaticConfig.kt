/*
 * Holds static configuration lists and settings in a single shared instance kept in the companion
 * field get. getFuDaiWithId reads from that instance, so it returns null until get is assigned.
 */
package com.zalrorel.winkchat.model.beans

import com.zalrorel.winkchat.model.beans.mall.GoodsTypeConfig
import com.zalrorel.winkchat.model.beans.mall.MallGoodsConfigBean

class StaticConfig  {
    var chat_tips: ArrayList<ChatTip?>? = null

    var gifts: List<Gift>? = null
    var fudais: List<Fudai?>? = null
    var tags: List<Tag>? = null
    var effects: List<Config.AnimationEffect>? = null

    var sponsors: List<Sponsor>? = null

    var open_push: Config.OpenPushBean? = null
    var report_reason: List<Config.result.ReportReasonBean>? = null
    var coinlv_icons: List<Config.result.LvlBean>? = null
    var charmlv_icons: List<Config.result.LvlBean>? = null
    var gifassets: Config.result.GifassetsBean? = null
    var room: Config.result.RoomBean? = null

    var items: List<MallGoodsConfigBean>? = null
    var item_types: List<GoodsTypeConfig>? = null

    var redpacket: RedpacketConfig? = null
    var rank_rule: String? = null

    class Fudai : Gift()   //Fudai is 福袋的拼音。

    companion object {
        @JvmField
        var get: StaticConfig? = null

        @JvmStatic
        fun getFuDaiWithId(id: Int): Fudai? {
            // Skips null entries and returns the first match if ids repeat. Yields null when get
            // or fudais is null, or when no entry has the id.
            val fudai: Fudai? = get?.fudais?.firstOrNull { it != null && it.id == id }
            return fudai
        }
    }


}
