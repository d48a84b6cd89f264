/*
 * Handles clicks on profile album items. itemClick opens the preview for the tapped index. unlock
 * first requires a logged-in user, then picks an unlock path from type. Type 0 is the VIP path: a
 * VIP user unlocks through the server and the item is marked unlocked locally, while others are
 * shown the VIP dialog. Any other type compares the user's coin balance with the configured price
 * and either shows the pay dialog or hands off to activity.startUnlock.
 */
package com.zalrorel.winkchat.view.user

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.Media
import com.zalrorel.winkchat.model.beans.MediaSlice
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.showBottomPayDialog
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.no
import com.zalrorel.winkchat.utils.extend.yes
import com.zalrorel.winkchat.view.adapter.ImageAdapter

import com.youth.banner.Banner

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PhotoUnlockCallback(private val activity: UserInfoActivity,
                          private val mediaSlice: MediaSlice) : ImageAdapter.AlbumItemClickCallBack {
    override fun unlock(type: Int, data: Media) {
        if (UserManager.getInstance().judgeLoginAndShowDialog(activity.getActivity()).first !=
                UserManager.LoginState.LOGINED) return

        if(type == 0){
            val userInfo = UserManager.getInstance().getUserInfo()
            if(userInfo?.vip == true){
                // type is 0 inside this branch, so the last argument passes 1.
                PostRequest.getPostRequest().unlock(data.id, false, if(type == 27) 2 else 1)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : NetResult<Boolean>(activity as INetObserver) {
                            override fun onSuccess(result: Boolean) {
                                if(result){
                                    UserManager.getInstance().getUserInfo()?.apply {
                                        // chance1 is only decremented for a VIP user with chances
                                        // left, so the local count never drops below zero.
                                        if (vip && chance1 > 0) {
                                            chance1--
                                        }
                                    }

                                    data.locked = false

                                    // The string event carries the media id, so subscribers
                                    // showing the same item can refresh it.
                                    RxBus2.getInstance().post("refresh-${data.id}")
                                    activity.findViewById<Banner<*, *>>(R.id.topScrollView).adapter.notifyDataSetChanged()
                                    activity.actionEvent("btn_unlock_phto", "解锁方式" minus "VIP权限解锁")
                                }
                            }
                        })
            }else{
                // Media of type 1 opens the dialog with 26, and all other media open it with 25.
                VIPDialog.show(activity, (data.type == 1) yes 26 no 25)
            }
            return
        }

        // If user info or its coin value is null, coin is null and the method does nothing.
        val coin = UserManager.getInstance().getUserInfo()?.coin?.toInt()

        // The price is coin3 for type 27 and coin1 otherwise. For example, a balance of 30 against
        // a coin3 of 50 on type 27 opens the pay dialog.
        var coin1 = Config.getConfig().result.media.coin1
        if (type == 25) {
            coin1 = Config.getConfig().result.media.coin1
        } else if (type == 27) {
            coin1 = Config.getConfig().result.media.coin3
        }

        if (coin != null) {
            if (coin < coin1) {
                showBottomPayDialog(activity, (data.type == 1) yes 26 no 25)
            } else {
                // Passes 25 whatever the incoming type was.
                activity.startUnlock(25, data)
            }
        }
    }

    override fun itemClick(index: Int, isPlayVideo: Boolean) {
        activity.previewAlbum(index, mediaSlice, isPlayVideo)
    }
}
