/*
 * Holds VIP status data, with nested Rights entries that each carry their own Items list. Every
 * field defaults to null, zero or false, so readers must handle unset values.
 */
package com.zalrorel.winkchat.model.beans

class VIPDataBean {
    var bg_img_url: String? = null
    var curr_lvl_exp = 0
    var expired_at = 0
    var font_color = 0
    var is_vip = false
    var lvl_up_need_exp = 0
    var progress_color = 0
    var started_at = 0
    var vip_lvl = 0
    var rights: List<Rights?>? = null

    class Rights {
        var desc: String? = null
        var icon: String? = null
        var title: String? = null
        var type = 0
        var items: List<Items?>? = null

        class Items {
            var effect: String? = null
            var effect_id: Long = 0L
            var icon: String? = null
            var vip_lvl = 0
        }
    }
}
