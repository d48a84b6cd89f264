package com.zalrorel.winkchat.view

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Bundle
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.model.beans.Liked
import com.zalrorel.winkchat.model.beans.SocketEvent
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.XzUtil
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.showVipLevelIcon
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_who_lick_me.*
import kotlinx.android.synthetic.main.item_who_like_me.*
import java.util.HashMap

class WhoLikeMeActivity : BaseActivity(), OnUpAndDownListener {

    /**
     * The adapter holds this same list, so it is changed in place and then notifyDataSetChanged is
     * called.
     */
    var datas = ArrayList<Liked>()
    var offsetId = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        val activity = this
        StatusBarUtil.darkMode(activity,true)
        super.onCreate(savedInstanceState)

        RxBus2.getInstance().post(SocketEvent(308, null))
        val unReadLikes = HashMap<String, Int>()
        unReadLikes["old"] = 0
        unReadLikes["new"] = 0
        // Opening this screen sets both cached unread-like counts to zero.
        CacheManager.put("unread_likes", unReadLikes)

        tvTitle.text = R.string.UserInfo_WhoLike.toText()
        rc.setSpanCount(3)
            .setOnUpAndDownListener(this)
            .setAdapter(MyAdapter(datas, activity))
        showLoading()
        getData()
    }

    override fun up() {
        getData()
    }

    override fun down() {
        offsetId = 0L
        getData()
    }

    @SuppressLint("CheckResult")
    fun getData() {
        PostRequest.getPostRequest().whoLikeMe(offsetId, false, 20).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(

                object : NetResult<List<Liked>>(this) {
                    override fun onSuccess(result: List<Liked>) {
                        // An offsetId of 0 marks a fresh first page (initial load or pull-down),
                        // so the list is cleared before appending instead of extending it.
                        if (offsetId == 0L) {
                            datas.clear()
                            rc.setTopRefresh(false)
                        }
                        datas.addAll(result)
                        if (result.isNotEmpty()) {
                            // The next page starts after the id of the last item received. An
                            // empty result leaves offsetId unchanged, so a later up() repeats the
                            // same request.
                            offsetId = result[result.size - 1].id
                        }
                        rc.notifyDataSetChanged()
                        // The page size 20 matches the request above; a shorter page means nothing
                        // more to load, so bottom loading is turned off.
                        if (result.size < 20) {
                            rc.setBottomRefresh(false)
                        }
                    }

                    override fun onError(code: Int, t: Throwable): Boolean {
                        rc.setTopRefresh(false)
                        return super.onError(code, t)
                    }

                    override fun onComplete() {
                        super.onComplete()
                        dismissLoading()
                    }

                }
            )
    }

    override fun getLayoutId(): Int {
        return  R.layout.activity_who_lick_me
    }

    override fun isUseDefaultTheme(): Boolean {
        return false
    }

    class MyAdapter(datas: List<Liked>, val activity: Activity) :
        BaseLtAdapterOneType<Liked>(datas, R.layout.item_who_like_me) {
        val constellations: Array<String> = XzUtil.getXz()
        /**
         * One shared drawable is built once per adapter and reused as every row's background.
         */
        val back: Drawable = ShapeAndSelectUtil.createShape(
            activity, "#99000000,#00000000,90-0,0,8,8"
        )

        override fun setData(
            v: ViewFind,
            b: Liked,
            i: Int,
            h: BaseLtViewHolder
        ) {
            v.getView().loadUrlNew(
                b.user.photo.small_url,
                false,
                "8",
                0
            )

            v.ivBack2.background = back
            v.tv_name.text = b.user.name
            val g = if (b.user.gender == 1)
                R.string.EditProfile_GenderMale.toText()
            else
                R.string.EditProfile_GenderFemale.toText()
            val c = b.user.constellation
            // Constellation values 1..12 map to array indices 0..11, e.g. 3 reads
            // constellations[2]. Any other value adds no suffix.
            val xz = if (c in 1..12) {
                "/" + if (b.user.constellation >= 0)
                    constellations[b.user.constellation - 1]
                else
                    ""
            } else {
                ""
            }
            // For age 25, gender 1 and constellation 3 this shows "25/<male
            // text>/<constellations[2]>".
            v.tv_age_sex.text = "${b.user.age}/$g$xz"

            if (b.user.isVip){
                v.tv_name.setTextColor("#FCC12D".toColor())
            }else{
                v.tv_name.setTextColor("#FFFFFF".toColor())
            }
            v.ivVip.showVipLevelIcon(b.user.isVip, b.user.viplvl)
            // The clicked item is looked up by position in the adapter's current list, not taken
            // from b.
            setViewClick(h) {
                v.getContext().startActivity(
                    UserInfoActivity.Builder().setAccount(getList()[it].user.id)
                        .build(v.getContext())
                )
            }

        }
    }
}
