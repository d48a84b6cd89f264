/*
 * Copies VIP experience values into the UserManager's userInfo record. The copy runs on the cache
 * thread pool instead of the caller's thread.
 */
package com.zalrorel.winkchat.model.beans

import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.ThisUserRefreshBean
import com.zalrorel.winkchat.utils.ThreadPool

class VIPExpBean {
    var curr_lvl_exp = 0

    var is_vip = false
    var lvlup_exp = 2
    var vip_lvl = 0
    fun asyncSaveData2Native() {
        ThreadPool.submitToCacheThreadPool {
            val origin = UserManager.getInstance()
                .userInfo
            // The refresh and the ThisUserRefreshBean post happen only when the level differs.
            // Both run before the fields below are copied.
            if (origin != null && origin.viplvl != vip_lvl) {
                UserManager.getInstance().refreshUserInfo()
                RxBus2.getInstance().post(ThisUserRefreshBean())
            }
            // When userInfo is null nothing is written; otherwise all four values overwrite the
            // stored ones.
            if (origin != null) {
                origin.vip = is_vip
            }
            if (origin != null) {
                origin.viplvl = vip_lvl
            }
            if (origin != null) {
                origin.curr_lvl_exp = curr_lvl_exp
            }
            if (origin != null) {
                origin.lvl_up_need_exp = lvlup_exp
            }
        }
    }
}
