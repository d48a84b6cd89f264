/*
 * Shows a paged list of nearby feeds fetched by the device's location, gated on the location
 * permission and GPS being on. On the first resume, checkPermission either shows the permission
 * prompt or starts LocationUtil and triggers a load. getData sends the longitude, latitude, adCode
 * and the sinceId cursor. Results pass through doAttentionFeedList, which clears the list when
 * sinceId is 0, and then addDatas, which links each feed to its user and moves sinceId to the last
 * feed's id. Bus subscriptions set up in initView keep listData in step with room closings, feed
 * deletions, follow changes and like toggles made elsewhere.
 */
package com.zalrorel.winkchat.view.fragment

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.CloseRoomEvent
import com.zalrorel.winkchat.bus.busBeans.FeedStateBusBean
import com.zalrorel.winkchat.bus.busBeans.NearbyRefreshListEvent
import com.zalrorel.winkchat.bus.busBeans.RxZanBean
import com.zalrorel.winkchat.chatRoom.ShareRoomDialog
import com.zalrorel.winkchat.listener.OnBindingItemClickListenerNew
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.ThisUserRefreshBean
import com.zalrorel.winkchat.model.beans.User
import com.zalrorel.winkchat.model.beans.nearby.Feed
import com.zalrorel.winkchat.model.beans.nearby.FeedSlice
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.module.nearby.NearbyListAdaper
import com.zalrorel.winkchat.utils.GpsUtils
import com.zalrorel.winkchat.utils.LocationUtil
import com.zalrorel.winkchat.utils.PermissionsUtil
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.alert.MoreDialog
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.zalrorel.winkchat.view.report.ReportActivity
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_nearby.*

class NearbyFragment : NewBaseFragment(), OnUpAndDownListener {
   // Assigned in initView; the bus handlers and addDatas call it, so it must be set before any of
   // them runs.
   private lateinit var adapter: NearbyListAdaper<Any>

   private var dialog: MoreDialog? = null

   // Wires the list to this fragment's up/down paging callbacks, builds the adapter over listData
   // and subscribes to five bus event types.
   override fun initView(root: View) {

      rc.setOnUpAndDownListener(this)
      rc.refreshLayout.isEnabled = true


      val bottomNotData =
         View.inflate(context, R.layout.nearby_no_item, null)
      // Item clicks are dispatched on the clicked view's id, and the bound item is cast to Feed,
      // so the adapter must only hand back entries from listData.
      adapter =
         NearbyListAdaper(
            requireContext(),
            listData,
            OnBindingItemClickListenerNew { v, any, position ->
               when (v.id) {
                  R.id.nearby_share -> {
                     ShareRoomDialog.showMessageDialog(requireContext(),
                        (any as Feed).id!!,
                        any.user.name,
                        any.text
                     )
                  }
                  R.id.nearby_item_more -> {
                     showMore(any as Feed, position)
                  }
                  R.id.room_item -> {
                     activity?.let { RoomUtils.enterRoom((it as BaseActivity), (any as Feed).user.roomid) }
                  }
                  // Restarts from the first page: with sinceId at 0, a successful response clears
                  // the list before adding the new page.
                  R.id.nearby_end_layout -> {
                     sinceId = 0
                     getData()
                  }
               }
            }, TAG, true, bottomNotData, true

         )
      adapter!!.setNear(true)
      rc.adapter = adapter

      // Each disposable is passed to add; the like subscription alone is stored in disposable1
      // instead.
      RxBus2.getInstance()
         .toObservable(NearbyRefreshListEvent::class.java)
         .observeOn(AndroidSchedulers.mainThread())
         .subscribe(object : Observer<Any?> {
            override fun onSubscribe(d: Disposable) {
               add(d)
            }

            override fun onNext(t: Any) {
               try {
                  t as NearbyRefreshListEvent
                  // Reloads only once a fix exists (non-zero coordinates and a non-empty adCode),
                  // because those three values are the request parameters.
                  if (LocationUtil.getInstance().latitude != 0.0 && LocationUtil.getInstance().longitude != 0.0 && !TextUtils.isEmpty(
                        LocationUtil.getInstance().adCode)
                  ) {

                     sinceId = 0
                     getData()
                  }

               } catch (e: Throwable) {
                  // Calling onError directly only reports the exception; it does not end the
                  // subscription, so later events are still handled.
                  onError(e)
               }
            }

            override fun onError(e: Throwable) {
               CrashReport.postCatchedException(e)

            }

            override fun onComplete() {

            }

         })

      RxBus2.getInstance()
         .toObservable(CloseRoomEvent::class.java)
         .observeOn(AndroidSchedulers.mainThread())
         .subscribe(object : Observer<Any?> {
            override fun onSubscribe(d: Disposable) {
               add(d)
            }

            override fun onNext(t: Any) {
               try {
                  t as CloseRoomEvent
                  // Stops at the first feed whose user's roomid matches. Feeds linked in the same
                  // addDatas call share one User object from allUsers, so clearing it there also
                  // clears it for that user's other feeds from that page.
                  for (feed in listData) {
                     if ((feed.user?.roomid ?: 0) == t.roomId) {
                        feed.user?.roomid = 0
                        adapter.notifyDataSetChanged()
                        return
                     }
                  }
               } catch (e: Throwable) {
                  onError(e)
               }
            }

            override fun onError(e: Throwable) {
               CrashReport.postCatchedException(e)

            }

            override fun onComplete() {

            }

         })

      RxBus2.getInstance()
         .toObservable(FeedStateBusBean::class.java)
         .observeOn(AndroidSchedulers.mainThread())
         .subscribe(object : Observer<Any?> {
            override fun onSubscribe(d: Disposable) {
               add(d)
            }

            override fun onNext(t: Any) {
               try {
                  t as FeedStateBusBean
                  // An UNLINK is applied only if the feed now at that position still has the
                  // event's feedId, so a position that shifted since the event was built removes
                  // nothing.
                  if (t.action != FeedStateBusBean.Action.UNKONW) {
                     when (t.action) {
                        FeedStateBusBean.Action.UNLINK -> if (t.position >= 0 && t.position < listData.size) {
                           val id: Long? = listData.get(t.position)?.id
                           if (id != null && id == t.feedId) {
                              listData.removeAt(t.position)
                              adapter.notifyItemRemoved(t.position)
                           }
                        }
                        else -> {}
                     }
                  } else {
                     if (t.isDelete) {
                        // Deletions count only when flagged as coming from the nearby list and the
                        // position is in range; unlike UNLINK, no id check is made here.
                        if (t.isNear && t.position >= 0 && t.position < listData.size) {
                           listData.removeAt(t.position)
                           adapter.notifyItemRemoved(t.position)
                        }
                     } else {
                        // Any event that is neither a recognised action nor a delete is treated as
                        // a follow-state change for that uid.
                        flushList(t.follow, t.uid)
                     }
                  }
               } catch (e: Throwable) {
                  onError(e)
               }
            }

            override fun onError(e: Throwable) {
               CrashReport.postCatchedException(e)
            }

            override fun onComplete() {
            }
         })

      RxBus2.getInstance()
         .toObservable(ThisUserRefreshBean::class.java)
         .observeOn(AndroidSchedulers.mainThread())
         .subscribe(object : Observer<Any?> {
            override fun onSubscribe(d: Disposable) {
               add(d)
            }

            override fun onNext(t: Any) {
               try {
                  t as ThisUserRefreshBean
                  // Triggers the list's top refresh only while the host activity is alive and not
                  // finishing.
                  if (activity != null && !activity!!.isFinishing) {
                     rc?.setTopRefresh(true)
                  }
               } catch (e: Throwable) {
                  onError(e)
               }
            }

            override fun onError(e: Throwable) {
               CrashReport.postCatchedException(e)
            }

            override fun onComplete() {
            }
         })
      // Keeps like flags and counts in sync with likes made elsewhere; this subscription is
      // disposed in onDestroyView.
      disposable1 = RxBus2.getInstance()
         .toObservable(RxZanBean::class.java)
         .observeOn(AndroidSchedulers.mainThread())
         .subscribe(
            Consumer<RxZanBean> { rxZanBean ->
               if (TAG == rxZanBean.PositionTag) {
                  return@Consumer
               }

               var index = listData!!.indexOfFirst {
                  it?.id != null && it.id == rxZanBean?.feedId
               }

               // Example: a feed with 5 likes becomes 6 on a like event and 4 on an unlike;
               // nothing stops the count going below zero.
               if (index >= 0) {
                  var feed: Feed? = listData!!.get(index)
                  feed!!.liked = rxZanBean.isLike
                  var count = feed!!.likes
                  if (rxZanBean?.isLike!!) {
                     count++
                  } else {
                     count--
                  }
                  feed.likes = count
                  adapter.notifyItemChanged(index)
               }
            })
   }

   private var disposable1: Disposable? = null

   // Disposes only the like subscription; the others were handed to add.
   override fun onDestroyView() {
      super.onDestroyView()
      disposable1?.dispose()
   }

   // Sets follow_state on every feed posted by uid; no adapter notification is made here, so rows
   // show the new state only when they are next bound.
   fun flushList(attention: Int, uid: String) {

      listData.forEach {
         if (it?.user_id == uid) {
            it?.user?.follow_state = attention
         }
      }

   }

   // Counts resumes; checkPermission runs only on the first one (flagInt 0), so later resumes do
   // not re-check the permission or GPS.
   var flagInt = 0

   override fun onResume() {
      super.onResume()
      if (flagInt == 0) {
         checkPermission()
      }
      flagInt++
      if (!firstGetData)
         // Before the first successful load the page event is logged by addDatas instead, so each
         // entry is logged only once.
         actionEvent(requireContext(), "page_home_enter_nearby")
   }

   var flag = true

   // Three outcomes. Without the permission, the prompt is shown. With the permission and a known
   // location, the list's top refresh starts. With the permission but GPS off, the prompt is shown
   // again. With the permission and GPS on but no fix yet, nothing further happens here.
   fun checkPermission() {
      val ctx = requireContext()
      var gpsPermission =
         ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION)
      if (gpsPermission != PackageManager.PERMISSION_GRANTED) {

         ll_no_permi.visibility = View.VISIBLE

         tv_goto.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
               // A null view is reported, but the permission request still goes ahead.
               if (v == null) {
                  uploadNullPointerException()
               }
               requestPermission()
            }

         })
      } else {
         ll_no_permi.visibility = View.GONE

         // Location updates start before the coordinates are read, and right after start they may
         // still be zero, hence the fallbacks below.
         LocationUtil.getInstance().start()
         if (LocationUtil.getInstance().latitude != 0.0 && LocationUtil.getInstance().longitude != 0.0 && !TextUtils.isEmpty(
               LocationUtil.getInstance().adCode)
         ) {
            rc.setTopRefresh(true)
            return
         }
         if (!GpsUtils.isOPen(ctx)) {

            ll_no_permi.visibility = View.VISIBLE

            tv_goto.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
               override fun onPreventClick(v: View?) {
                  if (v == null) {
                     uploadNullPointerException()
                  }
                  requestPermission()
               }

            })
         }


      }

   }

   // Once the permission is granted, an off GPS sends the user to the system location settings,
   // and the result comes back through onActivityResult. Otherwise the list loads at once if a fix
   // exists, or shows loading and loads after 2000 ms to give LocationUtil time. sinceId is not
   // reset here.
   fun requestPermission() {
      PermissionsUtil.requestPermission(activity,
         object : PermissionsUtil.OnRequestPermissionCallBack {
            override fun onPermissionOk() {


               if (!GpsUtils.isOPen(context)) {
                  var intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                  startActivityForResult(intent, GPS_REQUEST_CODE)
                  return
               }
               ll_no_permi.visibility = View.GONE
               LocationUtil.getInstance().start()
               if (LocationUtil.getInstance().latitude != 0.0 && LocationUtil.getInstance().longitude != 0.0 && !TextUtils.isEmpty(
                     LocationUtil.getInstance().adCode)
               ) {
                  getData()
                  return
               }

               activity?.showLoading()
               post(this@NearbyFragment, 2000) {
                  getData()
               }
            }

            override fun onPermissionError(permission: String) {
            }

            // When the system will no longer ask, a reminder dialog is shown, its text joined from
            // three string resources.
            override fun onPermissionNotAsking(permission: String) {
               PermissionsUtil.showRemindDialog(activity,
                  SampleApplicationLike.getApp()
                     .getString(R.string.Permission_OpenGuide) + SampleApplicationLike.getApp()
                     .getString(
                        R.string.App_AppName
                     ) + SampleApplicationLike.getApp()
                     .getString(R.string.Nearby_Apply_get_primer_note)
               )
            }
         }, Manifest.permission.ACCESS_FINE_LOCATION)
   }

   // Same request as requestPermission, but it returns silently when GPS is off, resets sinceId
   // before loading and schedules no delayed load when there is no fix yet.
   private fun requestPermission2() {
      PermissionsUtil.requestPermission(activity,
         object : PermissionsUtil.OnRequestPermissionCallBack {
            override fun onPermissionOk() {


               if (!GpsUtils.isOPen(context)) {
                  return
               }
               ll_no_permi.visibility = View.GONE
               LocationUtil.getInstance().start()
               if (LocationUtil.getInstance().latitude != 0.0 && LocationUtil.getInstance().longitude != 0.0 && !TextUtils.isEmpty(
                     LocationUtil.getInstance().adCode)
               ) {
                  sinceId = 0
                  getData()
                  return
               }

               activity?.showLoading()
            }

            override fun onPermissionError(permission: String) {
            }

            override fun onPermissionNotAsking(permission: String) {
            }
         }, Manifest.permission.ACCESS_FINE_LOCATION)
   }

   // Matches the result of the location-settings screen opened in requestPermission.
   val GPS_REQUEST_CODE = 15354

   override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
      super.onActivityResult(requestCode, resultCode, data)
      // Acts only if the user returned from settings with GPS now on; it then loads at once or
      // after a 2000 ms delay, as in requestPermission.
      if (requestCode == GPS_REQUEST_CODE && GpsUtils.isOPen(context)) {

         LocationUtil.getInstance().start()
         ll_no_permi.visibility = View.GONE
         if (LocationUtil.getInstance().latitude != 0.0 && LocationUtil.getInstance().longitude != 0.0 && !TextUtils.isEmpty(
               LocationUtil.getInstance().adCode)
         ) {
            getData()
            return
         }
         activity?.showLoading()
         post(this@NearbyFragment, 2000) {
            getData()
         }
      }
   }

   // Loading more keeps the current sinceId, so the next page follows the last feed already shown.
   override fun up() {
      getData()
   }

   // Pull-down resets the cursor so the response replaces the list.
   override fun down() {
      sinceId = 0
      getData()
   }

   // Fetches one page of pageSize feeds after sinceId. Success hides the no-network view and
   // merges the page. Failure stops the top refresh, and only for a first page shows the
   // no-network view, whose retry button calls getData again with the same cursor.
   fun getData() {
      PostRequest.getPostRequest()
         .nearbyFeedList(LocationUtil.getInstance().longitude,
            LocationUtil.getInstance().latitude,
            LocationUtil.getInstance().adCode,
            sinceId,
            pageSize)
         .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
         .subscribe(object : NetResult<FeedSlice>(this) {
            override fun onSuccess(result: FeedSlice) {
               dismissLoading()
               ll_no_net.visibility = View.GONE
               doAttentionFeedList(result)
            }

            override fun onError(code: Int, e: Throwable): Boolean {
               dismissLoading()

               rc?.setTopRefresh(false)
               if (sinceId == 0L) {
                  ll_no_net.visibility = View.VISIBLE
                  ll_no_net.findViewById<TextView>(R.id.tv_flush).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                     override fun onPreventClick(v: View?) {
                        if (v == null) {
                           uploadNullPointerException()
                        }
                        getData()
                     }

                  })
               }
               // The base NetResult decides the final handling of the error.
               return super.onError(code, e)
            }
         })

   }

   // A first-page response (sinceId 0) empties both the feeds and the user map and stops the top
   // refresh before the new page is added.
   fun doAttentionFeedList(feedSlice: FeedSlice) {
      if (sinceId == 0L) {
         listData.clear()
         adapter.notifyDataSetChanged()
         allUsers.clear()
         rc?.setTopRefresh(false)
      }
      addDatas(feedSlice)
   }

   private val pageSize: Int = 20
   // Backing list of the adapter; positions in bus events and dialogs are indexes into it.
   val listData = ArrayList<Feed>()
   // Users from every page loaded since the last reset, keyed by id, used to link feeds to their
   // authors.
   private val allUsers = HashMap<String?, User>()

   // Runs on the trampoline scheduler, so the work happens at once on the calling thread, which is
   // the main thread when called from getData. Users are indexed first so each feed can be linked
   // by user_id. The emitted flag is true when fewer than pageSize feeds arrived. Example: 20
   // feeds emit false, so loading more stays on; 7 feeds emit true, so it is turned off; an empty
   // page leaves sinceId unchanged and emits true.
   private fun addDatas(feedSlice: FeedSlice) {
      var disposable = Observable.create<Boolean> {
         val users = feedSlice?.users
         if (users != null && users.size > 0) {
            for (user in users) {
               allUsers[user?.id] = user
            }
         }
         val addList = ArrayList<Feed>()
         val feeds = feedSlice?.feeds
         if (feeds != null && feeds.size > 0) {
            // The last feed's id becomes the cursor for the next page, which relies on the
            // server's ordering.
            sinceId = feeds!!.get(feeds.size - 1).id
            for (feed in feeds) {
               feed.user = allUsers[feed.user_id]
               addList.add(feed)
            }
            listData.addAll(addList)
         }
         // true when fewer than a full page arrived, i.e. no more data to load
         it.onNext(addList.size < pageSize)
      }.subscribeOn(Schedulers.trampoline())
         .observeOn(Schedulers.trampoline())
         .subscribe(object : Consumer<Boolean?> {
            override fun accept(t: Boolean?) {
               // Logs the page event on the first successful load only, then clears the flag so
               // onResume logs later entries.
               if (firstGetData) {
                  context?.let { actionEvent(it, "page_home_enter_nearby") }
                  firstGetData = false
               }
               adapter.notifyDataSetChanged()
               rc?.setBottomRefresh(!t!!)
            }
         })
      add(disposable)
   }

   // Opens the per-feed actions dialog only for a logged-in user; otherwise it returns once
   // judgeLoginAndShowDialog has reported another state.
   private fun showMore(feed: Feed, pos: Int) {
      if (!UserManager.getInstance().judgeLoginAndShowDialog(requireActivity())
            .first.equals(UserManager.LoginState.LOGINED)
      ) {
         return
      }
      dialog = MoreDialog(activity as BaseActivity,
         feed,
         pos,
         MoreDialog.State.near,
         object : MoreDialog.MoreListener {
            override fun onReportClick() {
               showReportDialog(feed.user_id, feed.id)
            }

            override fun onDelete(position: Int?) {
               // Removes the row only if the reported position is within the list.
               if ((position ?: 0) >= 0 && position!! < listData!!.size) {
                  listData.removeAt(position)
                  adapter.notifyItemRemoved(position)
               }
            }

            // An unlike in this dialog removes the feed from the list, the same as a delete.
            override fun onUnLike(position: Int?) {
               if ((position ?: 0) >= 0 && position!! < listData!!.size) {
                  listData.removeAt(position)
                  adapter.notifyItemRemoved(position)
               }
            }

         })
   }

   var firstGetData: Boolean = true

   // Paging cursor shared by getData, doAttentionFeedList and addDatas; 0 means the next response
   // is a first page.
   var sinceId = 0L

   // Builds a report screen intent for the account with the "feed" scene, only when a feed id is
   // given.
   fun showReportDialog(uid: String, fid: Long?) {
      var intent: Intent? = null
      if (fid != null) {
         intent = ReportActivity.Builder()
            .setAccount(uid)
            .setScene("feed")
            .setSceneId(fid)
            .build(context)
      }
      startActivity(intent)
   }

   override fun getLayoutId(): Int {
      return R.layout.fragment_nearby
   }


}
