/*
 * Profile-editing screen: each row opens a picker, a child screen or a photo chooser, and the
 * chosen value is sent to the server through PostRequest or iPost on the io scheduler. Results are
 * observed on the main thread, and only on success does the row text change and the cached user
 * object from UserManager get the new value. initView must run first, because it builds loveDatas,
 * which initUserData indexes, and it attaches the location switch listener before the first
 * render. Head and GPS changes arrive as RxBus events whose disposables are handed to add.
 * isRefreUserData, set before leaving for screens that change data elsewhere, makes onResume
 * reload the user.
 */
package com.zalrorel.winkchat.view.user

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.bigkoo.pickerview.OptionsPickerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.GPSEvent
import com.zalrorel.winkchat.bus.busBeans.HeadChangeEvent
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.CountryBean
import com.zalrorel.winkchat.model.beans.UpLoadPhotoBean
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.CityUtils
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.LocationUtil
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.justFirebaseEvent
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.showSelectPhotoDialog
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getValue
import com.zalrorel.winkchat.utils.extend.jumpForResult2
import com.zalrorel.winkchat.utils.extend.loadGq
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.settings.SelectCountryActivity

import com.tencent.bugly.crashreport.CrashReport

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.activity_info_edit.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import pub.devrel.easypermissions.EasyPermissions

import retrofit2.awaitResponse

/**
 * Implements AMapLocationListener so that onLocationChanged receives location callbacks, and
 * inflates activity_info_edit through getLayoutId.
 */
class UserInfoEditActivityNew : BaseActivity(), AMapLocationListener {
    override fun getLayoutId(): Int {
        return R.layout.activity_info_edit
    }

    /**
     * Relationship labels whose list position is the value sent by setLove and stored as
     * relationship; for example index 2 shows Info_Relationship. It stays null until initView
     * fills it, so readers use ?. on it.
     */
    var loveDatas: List<String>? = null
    /**
     * initView runs before any listener is set, so the first render of user data happens here.
     * Every row uses OnPreventRepeatedClickListener built with 500, and each reports a null view
     * through uploadNullPointerException but still goes on with its action.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        ll_head.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                selectPhoto()
            }
        })

        iv_head.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                // The head can change on the preview screen, so the flag makes onResume reload the
                // user when this activity comes back.
                isRefreUserData = true
                startActivity(Intent(this@UserInfoEditActivityNew, HeadPreviewActivity::class.java))
            }
        })

        ll_name.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                val intent = Intent(this@UserInfoEditActivityNew, UserInfoEditTextActivity::class.java)
                // Request code 1 with type 1 is routed back to setName in onActivityResult; the
                // current name text is passed as the starting value.
                intent.putExtra("data", tv_name.text)
                intent.putExtra("type", 1)
                startActivityForResult(intent, 1)
            }
        })

        ll_sign.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                val intent = Intent(this@UserInfoEditActivityNew, UserInfoEditTextActivity::class.java)
                // The signature is taken from the cached user rather than tv_sign, because tv_sign
                // may hold the Info_EditSign placeholder when the signature is empty.
                val userInfo = UserManager.getInstance().getUserInfo()
                val sig = userInfo?.sig ?: ""
                intent.putExtra("data", sig)
                intent.putExtra("type", 2)
                startActivityForResult(intent, 2)
            }
        })

        ll_country.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                selectCountry()
            }
        })

        ll_height.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                selectHeight()
            }
        })

        ll_wight.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                selectWight()
            }
        })

        ll_love.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                selectLove()
            }
        })

        ll_mark.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                // Tags change on SelectTagActivity, so both the onResume refresh and the
                // request-code-3 fetch in onActivityResult follow this screen.
                isRefreUserData = true
                val intent = Intent(this@UserInfoEditActivityNew, SelectTagActivity::class.java)
                startActivityForResult(intent, 3)
            }
        })

        ll_work.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                val intent = Intent(this@UserInfoEditActivityNew, JobSelectActivity::class.java)
                // Request code 4 expects the result extras "name" and "id", which onActivityResult
                // passes on to setJob.
                startActivityForResult(intent, 4)
            }
        })

        // Redraws the head from the cached small_url whenever a HeadChangeEvent is posted,
        // including the one posted by setHead. The disposable goes to add, so the subscription is
        // tied to this activity.
        RxBus2.getInstance().toObservable(HeadChangeEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                        add(d)
                    }

                    override fun onNext(s: Any) {
                        // Catching here and calling onError sends the failure to CrashReport
                        // without throwing out of onNext.
                        try {
                            iv_head.loadUrl(UserManager.getInstance().getUserInfo()?.photo?.small_url)
                        } catch (e: Throwable) {
                            onError(e)
                        }
                    }

                    override fun onError(e: Throwable) {
                        CrashReport.postCatchedException(e)
                    }

                    override fun onComplete() {}
                })
    }

    /**
     * Single-column picker over loveDatas, with linkage off, empty labels and no cycling. It
     * always opens on item 0, not on the current relationship, and the chosen index goes straight
     * to setLove.
     */
    fun selectLove() {
        val pvCustomOptions = OptionsPickerView.Builder(this@UserInfoEditActivityNew, object : OptionsPickerView.OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                setLove(options1)
            }
        })
                .setCancelText(getString(R.string.Common_Cancel))
                .setSubmitText(getString(R.string.Common_Sure))
                .setTitleText(getString(R.string.Info_Love))
                .setTitleSize(16)
                .setSubCalSize(18)
                .setTitleColor(Color.parseColor("#333333"))
                //确定按钮文字颜色
                .setSubmitColor(Color.parseColor("#00BBFF"))
                .setCancelColor(Color.parseColor("#999999"))
                .setContentTextSize(18)
                .setLinkage(false)
                .setLabels("", "", "")
                .setCyclic(false, false, false)
                //设置默认选中项
                .setSelectOptions(0, 0, 0)

                .setOutSideCancelable(false)
                .isDialog(false)

                .build<String>()
        pvCustomOptions.setPicker(loveDatas);
        pvCustomOptions.show();
    }

    fun selectPhoto() {
        showSelectPhotoDialog { _, it ->
            val file = File(it[0])
            showLoading()
            val requestFile = RequestBody.create(MediaType.parse("image/*"), file)
            val body = MultipartBody.Part.createFormData("photo", file.name, requestFile)
            PostRequest.getPostRequest().newUploadPhoto(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : NetResult<UpLoadPhotoBean>(this) {
                        override fun onSuccess(bean: UpLoadPhotoBean) {
                            setHead(bean)
                        }

                        override fun onComplete() {
                            super.onComplete()
                            dismissLoading()
                        }
                    })
        }
    }

    fun setHead(bean: UpLoadPhotoBean) {
        // Sets the uploaded photo as the head by its id. When the server answers true, the view
        // gets big_url, a HeadChangeEvent goes out, the room messages and floating view are
        // refreshed and both cached URLs are replaced. When it answers false, nothing changes
        // apart from dismissing the loading.
        PostRequest.getPostRequest().setHeadPhoto(bean.id.toString(), 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<Boolean>(this@UserInfoEditActivityNew) {

                    override fun onSuccess(success: Boolean) {
                        if (success) {
                            iv_head.loadUrl(bean.big_url)
                            RxBus2.getInstance().post(HeadChangeEvent())
                            RoomInfoManager.getInstance()
                                    ?.roomMessageManager
                                    ?.updateSelfUserInfo()
                            UserManager.getInstance().getUserInfo()?.photo?.small_url = bean.small_url
                            UserManager.getInstance().getUserInfo()?.photo?.big_url = bean.big_url
                            RoomInfoManager.getInstance()?.updateFloatingViewMessage()
                        }
                    }

                    override fun onComplete() {
                        super.onComplete()
                        dismissLoading()
                    }
                })
    }

    /**
     * Sends the picker index itself as the relationship value, then shows the matching loveDatas
     * label and caches the same index.
     */
    private fun setLove(options1: Int) {
        showLoading()
        PostRequest.getPostRequest().setLove(options1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<Boolean>(this@UserInfoEditActivityNew) {
                    override fun onSuccess(success: Boolean) {
                        tv_love.text = loveDatas?.get(options1)
                        UserManager.getInstance().getUserInfo()?.relationship = options1
                    }

                    override fun onComplete() {
                        super.onComplete()
                        dismissLoading()
                    }
                })
    }

    /**
     * Set by the head preview and tag rows. onResume clears it before refreshing, so each return
     * triggers exactly one reload.
     */
    var isRefreUserData = false
    override fun onResume() {
        super.onResume()
        //获取Gps
        startLocation()
        if (isRefreUserData) {
            isRefreUserData = false
            UserManager.getInstance().refreshUserInfo {
                // The refresh callback can arrive after the activity has started finishing, so the
                // views are left alone in that case.
                if (!isFinishing) initUserData()
            }
        }
        // The room message manager's own user info is pushed on both resume and pause, so edits
        // made here reach it either way.
        RoomInfoManager.getInstance()?.getRoomMessageManager()?.updateSelfUserInfo()
    }

    override fun onPause() {
        super.onPause()
        RoomInfoManager.getInstance()?.getRoomMessageManager()?.updateSelfUserInfo()
    }

    /**
     * Without coarse location permission nothing starts and no permission request is made here.
     */
    private fun startLocation() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            LocationUtil.getInstance().start()
        }
    }


    /**
     * Fills every row from the cached user. A zero height or weight counts as unset and shows
     * EditProfile_Enter, so 175 shows "175cm" while 0 shows the placeholder. relationship indexes
     * loveDatas, so it must lie within 0..4.
     */
    private fun initUserData() {
        val userInfo = UserManager.getInstance().getUserInfo()
        iv_country.loadGq(userInfo.cc, false)
        tv_name.text = userInfo.name
        iv_head.loadUrl(userInfo.photo?.big_url)
        tv_date.text = userInfo.birthday
        // Gender 1 and 2 map to labels; any other value shows Error_DataError.
        tv_sex.text = when (userInfo.gender) {
            1 -> toText(R.string.UserInfo_Male)
            2 -> toText(R.string.UserInfo_Female)
            else -> getString(R.string.Error_DataError)
        }

        userInfo.city?.let {
            tv_city.text = CityUtils.justGetCityName(this@UserInfoEditActivityNew, it)
        }
        if (userInfo.height == 0) {
            tv_Height.text = getString(R.string.EditProfile_Enter)
        } else {
            tv_Height.text = userInfo.height.toString() + "cm"
        }

        if (userInfo.weight == 0) {
            tv_wight.text = getString(R.string.EditProfile_Enter)
        } else {
            tv_wight.text = userInfo.weight.toString() + "kg"
        }

        tv_sign.text = if (TextUtils.isEmpty(userInfo.sig)) getString(R.string.Info_EditSign) else userInfo.sig
        tv_love.text = loveDatas?.get(userInfo.relationship)

        // Joins tag words with single spaces and then drops the trailing one, so tags "a" and "b"
        // build "a b " and end as "a b". No tags leaves the builder empty and shows
        // Info_ChooseTags.
        val sbTag = StringBuilder()
        userInfo.tags?.forEach {
            sbTag.append(it.word)
            sbTag.append(" ")
        }
        if (sbTag.isNotEmpty()) sbTag.deleteCharAt(sbTag.length - 1)
        tv_mark.text = if (sbTag.isEmpty()) {
            getString(R.string.Info_ChooseTags)
        } else {
            sbTag.toString()
        }
        // career holds a job id, mapped back to a name here; an unknown or empty result shows
        // Info_WhichCareer.
        val job = JobSelectActivity.getJobNameById(userInfo.career)
        tv_work.text = if (TextUtils.isEmpty(job)) {
            getString(R.string.Info_WhichCareer)
        } else {
            job
        }

        // Overwrites the city set a few lines above. A null city is passed as "" and a null name
        // becomes "".
        tv_city.text = CityUtils.justGetCityName(this@UserInfoEditActivityNew, userInfo.city ?: "")
                ?: ""
        //检测是否打开gps
        if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // Switch 2 is the one the location switch toggles. initView attaches that switch's
            // listener before calling this method, so changing isChecked here also runs the
            // listener. Setting it true with 2 already listed sends no request but shows the city
            // and starts LocationUtil.
            if (userInfo.switch_id?.contains(2) == true) {
                tv_city.visibility = View.VISIBLE
                location_switch.isChecked = true
            } else {
                tv_city.visibility = View.INVISIBLE
                location_switch.isChecked = false
            }
        } else {
            tv_city.visibility = View.INVISIBLE
            location_switch.isChecked = false
        }

    }

    override fun onLocationChanged(aMapLocation: AMapLocation?) {
        UserManager.getInstance().getUserInfo()
        aMapLocation?.adCode
        // A null location leaves tv_city with null text.
        tv_city.text = aMapLocation?.city
    }

    /**
     * The order of these labels fixes the relationship values, for example Info_Married is 3.
     */
    private fun initView() {
        loveDatas = arrayListOf(
                getString(R.string.Info_Unknown),
                getString(R.string.Info_Single),
                getString(R.string.Info_Relationship),
                getString(R.string.Info_Married),
                getString(R.string.Info_Homosexual))
        tvTitle.text = toText(R.string.Profile_Edit)
        // Turning the switch on without permission asks for it with code 256 and unchecks the
        // switch at once. That uncheck runs this listener again with false, which sends
        // turnSwitch(2, false) if the cached list holds 2 and hides the city. With permission,
        // turnSwitch is sent only when 2 is missing, and the local list changes only when the
        // server returns true. The city is shown and location started either way.
        location_switch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                //current location
                if (!EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    EasyPermissions.requestPermissions(this, getString(R.string.App_AccessLocationNeedGpsPermission),
                            256, Manifest.permission.ACCESS_COARSE_LOCATION)
                    buttonView.isChecked = false
                } else {
                    val userInfo = UserManager.getInstance().getUserInfo()
                    if (userInfo?.switch_id?.contains(2) != true) {
                        iPost.turnSwitch(2, true)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : NetResult<Boolean>(this@UserInfoEditActivityNew) {
                                    override fun onSuccess(t: Boolean) {
                                        if (t) {
                                            UserManager.getInstance()?.getUserInfo()?.switch_id?.add(2)
                                        }
                                    }
                                })
                    }
                    tv_city.visibility = View.VISIBLE
                    LocationUtil.getInstance().start()
                }
            } else {
                val userInfo = UserManager.getInstance().getUserInfo()
                if (userInfo?.switch_id?.contains(2) == true) {
                    iPost.turnSwitch(2, false)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : NetResult<Boolean>(this@UserInfoEditActivityNew) {
                                override fun onSuccess(t: Boolean) {
                                    if (t) {
                                        UserManager.getInstance()?.getUserInfo()?.switch_id?.remove(2)
                                    }
                                }
                            })
                }
                tv_city.visibility = View.INVISIBLE
            }
        }
        initUserData()

        // GPS events carry a city name that replaces the city text directly.
        RxBus2.getInstance().toObservable(GPSEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                        add(d)
                    }

                    override fun onNext(s: Any) {
                        try {
                            val gpsEvent = s as GPSEvent
                            tv_city.text = gpsEvent.cityName
                        } catch (e: Throwable) {
                            onError(e)
                        }
                    }

                    override fun onError(e: Throwable) {
                        CrashReport.postCatchedException(e)
                    }

                    override fun onComplete() {}
                })
    }

    /**
     * Weight range is 40..200. The start value is the current text without "kg", so "65kg" gives
     * 65, while the placeholder fails toIntOrNull and falls back to 50. The value is sent as a
     * string, and only on success do the text and cached weight change.
     */
    fun selectWight() {
        DateUtils.showSelectInt(this@UserInfoEditActivityNew, 40, 200,
                tv_wight.getValue().replace("kg", "").toIntOrNull() ?: 50,
                "kg",
                toText(R.string.EditProfile_Weight), object : DateUtils.OnIntListener {
            override fun onInt(i: Int) {
                val weight = i.toString() + ""
                showLoading()
                PostRequest.getPostRequest().setWeightNew(weight)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : NetResult<String>(this@UserInfoEditActivityNew) {
                            override fun onSuccess(t: String) {
                                tv_wight.text = "${weight}kg"
                                UserManager.getInstance().getUserInfo()?.weight = i
                            }

                            override fun onComplete() {
                                super.onComplete()
                                dismissLoading()
                            }
                        })
            }
        })
    }

    /**
     * Height range is 140..250. The start value is the current text without "cm", with 170 when it
     * doesn't parse, for example on the placeholder.
     */
    fun selectHeight() {
        DateUtils.showSelectInt(this@UserInfoEditActivityNew, 140, 250, tv_Height.getValue().replace("cm", "").toIntOrNull()
                ?: 170, "cm", toText(R.string.EditProfile_Height), object : DateUtils.OnIntListener {
            override fun onInt(i: Int) {
                val height = i.toString() + ""
                showLoading()
                PostRequest.getPostRequest().setHeightNew(height)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : NetResult<String>(this@UserInfoEditActivityNew) {
                            override fun onSuccess(t: String) {
                                tv_Height.text = "${height}cm"
                                UserManager.getInstance().getUserInfo()?.height = i
                            }

                            override fun onComplete() {
                                super.onComplete()
                                dismissLoading()
                            }
                        })
            }
        })
    }

    /**
     * jumpForResult2 is called with true, and the returned Intent must carry a serializable
     * CountryBean under "bean". Its locale code is sent, and on success the flag and cached cc are
     * updated. No loading is shown for this request.
     */
    fun selectCountry() {
        jumpForResult2(Intent(this@UserInfoEditActivityNew, SelectCountryActivity::class.java)
                , true, { _, intent: Intent? ->
            val bean = intent?.getSerializableExtra("bean") as CountryBean
            val cc = bean.getLocale()
            PostRequest.getPostRequest().setCountry(cc)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : NetResult<String>(this) {
                        override fun onSuccess(t: String) {
                            iv_country.loadGq(cc, false)
                            UserManager.getInstance().getUserInfo()?.cc = cc
                        }
                    })
        })
    }

    /**
     * resultCode is not checked, so any returned data is used. Code 1 ignores an empty name, and
     * code 2 sends "" for an empty signature, which clears it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && data != null) {
            val nickName = data.getStringExtra("data")
            if (TextUtils.isEmpty(nickName)) return
            setName(nickName!!)
        }
        if (requestCode == 2 && data != null) {
            val data = data.getStringExtra("data")
            setSign(if (TextUtils.isEmpty(data)) "" else data!!)
        }
        // Code 3 needs no data. It fetches user info with "" from a coroutine, and when the body
        // reports ok it reruns initView, which rebuilds loveDatas and redraws from the cached
        // user. Any exception is ignored and the screen keeps its current text.
        if (requestCode == 3) {
            main(this@UserInfoEditActivityNew) {
                try {
                    val body = iPost.getUserInfo("").awaitResponse().body()
                    if (body?.isOk() == true) {
                        initView()
                    }
                } catch (e: Exception) {
                }
            }
        }
        if (requestCode == 4 && data != null) {
            val name = data.getStringExtra("name")
            val id = data.getStringExtra("id")
            // Both extras must be non-empty, otherwise the job stays unchanged.
            if (TextUtils.isEmpty(id) || TextUtils.isEmpty(name)) return
            setJob(id!!, name!!)
        }

    }

    /**
     * The id is sent and cached as career, while the name is only displayed. initUserData later
     * rebuilds the name from the id through getJobNameById.
     */
    private fun setJob(jobId: String, name: String) {
        showLoading()
        PostRequest.getPostRequest().setJob(jobId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<Boolean>(this@UserInfoEditActivityNew) {
                    override fun onSuccess(t: Boolean) {
                        tv_work.text = name
                        UserManager.getInstance().getUserInfo()?.career = jobId
                    }

                    override fun onComplete() {
                        super.onComplete()
                        dismissLoading()
                    }
                })
    }

    /**
     * An empty signature is saved as "" and shown as the Info_EditSign placeholder.
     */
    private fun setSign(data: String) {
        showLoading()
        PostRequest.getPostRequest().setSign(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<Boolean>(this@UserInfoEditActivityNew) {
                    override fun onSuccess(t: Boolean) {
                        tv_sign.text = if (TextUtils.isEmpty(data)) getString(R.string.Info_EditSign) else data
                        UserManager.getInstance().getUserInfo()?.sig = data
                    }

                    override fun onComplete() {
                        super.onComplete()
                        dismissLoading()
                    }
                })
    }

    /**
     * The Firebase event "Nick_pass" is logged before the request, whatever the server answers.
     */
    private fun setName(data: String) {
        showLoading()
        justFirebaseEvent(this@UserInfoEditActivityNew, "Nick_pass")
        PostRequest.getPostRequest().setNickName(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<String>(this@UserInfoEditActivityNew) {
                    override fun onSuccess(t: String) {
                        tv_name.text = data
                        UserManager.getInstance().getUserInfo()?.name = data
                    }

                    override fun onComplete() {
                        super.onComplete()
                        dismissLoading()
                    }
                })
    }
}
