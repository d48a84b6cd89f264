/*
 * Shows the audience what happens after an audio room ends: a two-column grid of suggested rooms,
 * with a header card for the host showing name, avatar and a follow button. Both network requests
 * start together inside one coroutine, and a loading indicator stays up until that coroutine
 * completes. Room results fill the list the adapter already holds. The follow button either
 * follows or unfollows, depending on the label it currently shows.
 */
package com.zalrorel.winkchat.view.audio.room

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.FollowBean
import com.zalrorel.winkchat.model.http.INetDSL
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.private_start
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setModeColor
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.upload
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.follow.FollowUtil
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import kotlinx.coroutines.async
import kotlinx.coroutines.job
import retrofit2.awaitResponse

class AudioRoomEndAudienceActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_audio_room_end

    override fun isUseDefaultTheme() = false
    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.mergeStatus(this)
        super.onCreate(savedInstanceState)
        // When the count AppManager returns for this class is above 1, this screen is finished.
        if (AppManager.getAppManager().findActivityByNumber(javaClass)>1) {
            finish()
        }
        findViewById<ImageView>(R.id.ivBack).setModeColor(Color.parseColor("#ffffff"))
        // Pull-to-refresh is turned off because the data is fetched once in onCreate.
        findViewById<LTRecyclerView>(R.id.rv).refreshLayout.isEnabled = false
        // The adapter holds this same list, so filling it later and calling notifyDataSetChanged
        // is enough to show the rooms.
        val list = ArrayList<ChatRoomBean>()
        val headView = View.inflate(this, R.layout.head_audience, null)
        val adapter = AudioRoomEndAudienceAdapter(this, list).addHeadView(headView)
        findViewById<LTRecyclerView>(R.id.rv).adapter = adapter
        findViewById<LTRecyclerView>(R.id.rv).spanCount = 2
        showLoading()
        main {
            coroutineContext.job.invokeOnCompletion {
                dismissLoading()
            }
            // Both requests are started before either is awaited, so they run at the same time.
            // The room id falls back to 0 when the extra is missing.
            val async1 = async {
                (iPost.suggestRoom(intent.getIntExtra("roomId",0)).checkAndGet())//直播间推荐
            }
            val async2 = async{
                iPost.getUserFull(intent.getStringExtra("userId")).awaitResponse().body()//主播信息
            }
            // Each result has its own try block, so a failed room request is reported but the host
            // header is still filled.
            try {
                addAllNotNull(list, async1.await())
                adapter.notifyDataSetChanged()
            } catch (e: Exception) {
                upload(e)
            }
            try {
                // A null response body leaves the header with its layout defaults.
                val bean = async2.await()?:return@main
                val tvName = headView.findViewById<TextView>(R.id.tvName)
                tvName.text = bean.result.name
                val ivHead = headView.findViewById<ImageView>(R.id.ivHead)
                ivHead.loadUrlNew(bean.result.photo?.big_url, false, "true")
                val tvFollow = headView.findViewById<TextView>(R.id.tvFollow)
                FollowUtil.viewState7(tvFollow, bean.result.follow_state)
                tvFollow.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                    override fun onPreventClick(v: View?) {
                        if (v == null) {
                            uploadNullPointerException()
                        }
                        // The click acts only in the LOGINED state; any other state does nothing
                        // here.
                        if (UserManager.getInstance().judgeLoginAndShowDialog(this@AudioRoomEndAudienceActivity).first == UserManager.LoginState.LOGINED) {
                            // The current button text picks the action: the IM_Attention label
                            // means follow, and any other text takes the unfollow path.
                            if (tvFollow.text == toText(R.string.IM_Attention)) {
                                FollowUtil.follow(this@AudioRoomEndAudienceActivity, bean.result.id) {
                                    FollowUtil.viewState7(tvFollow, it)
                                }
                            } else {
                                // Calls iPost.follow with 1 through INetDSL. On success it toasts
                                // and redraws the button with the returned follow_state, or with 0
                                // when the bean is null.
                                val observable = iPost.follow(bean.result.id, 1)
                                val dsl = INetDSL<FollowBean>()
                                dsl.function = observable
                                dsl.success {
                                    showToast(R.string.Chat_UnfollowSuccess)
                                    FollowUtil.viewState7(tvFollow, it?.follow_state ?: 0)
                                }
                                private_start(dsl, this@AudioRoomEndAudienceActivity)
                            }
                        }

                    }

                })
            }catch (e: Exception) {
                // Errors while filling the header are reported and do not affect the room list.
                upload(e)
            }
        }
    }
}
