/*
 * Fills a profile screen with the current user's data from UserManager. initView sets up the id
 * copy action, the gift grid and the section labels, then passes the stored UserInfo to
 * refreshUserInfo. refreshUserInfo writes the fields into views found under the fragment's root
 * view, builds the gender/age/constellation line and the time-since-creation text, and hands tag
 * chips to initTags. It can be called again later with new data: it returns early when isAlive is
 * false, and initTags clears old chips first so repeated calls do not stack them.
 */
package com.zalrorel.winkchat.view.fragment

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Tag
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.utils.CityUtils
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.XzUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.activity
import com.zalrorel.winkchat.utils.extend.loadGq
import com.zalrorel.winkchat.utils.extend.hide
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.upload
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.adapter.ReceivedGiftsAdapter
import com.zalrorel.winkchat.view.iwidget.UserInfoView
import com.zalrorel.winkchat.view.web.HtmlActivity
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.xuhao.didi.socket.common.interfaces.utils.TextUtils

/**
 * Holds no data of its own; every refresh works only from the UserInfo passed in and the views of
 * fragment_user_info_layout.
 */
class UserInfoFragment : NewBaseFragment() {

    companion object {
        fun newInstance(): UserInfoFragment {
            return UserInfoFragment()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initView(rootView: View) {
        super.initView(rootView)
        // The id view and gift grid are reached through the host activity, so this block is
        // skipped when the fragment has no activity.
        activity?.run {
            // Long press copies the user id
            findViewById<TextView>(R.id.user_id_other_detail).setOnLongClickListener { view ->
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText(null, (view as TextView).text))
                // Returning true consumes the long press, so no click follows the copy.
                true
            }
            // Three columns with pull-to-refresh disabled; the empty-state text is prepared here
            // once, before refreshUserInfo sets any adapter.
            findViewById<LTRecyclerView>(R.id.rvGift).run {
                setSpanCount(3)
                refreshLayout.isEnabled = false
                findViewById<TextView>(R.id.tvEmptyText).run {
                    isVisible = true
                    text = context.getString(R.string.UserInfo_NoGift)
                    setTextColor(ContextCompat.getColor(activity, R.color.color_999))
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                }
            }
        }
        // The colon after each section label is appended in code, not held in the string
        // resources.
        requireView().findViewById<TextView>(R.id.tvInfoLabel).text = getString(R.string.Info_PersonInfo) + ":"
        requireView().findViewById<TextView>(R.id.tvUserSignatureLabel).text = getString(R.string.Info_Sign) + ":"
        requireView().findViewById<TextView>(R.id.tvHeightAndWeightLabel).text = getString(R.string.Personal_Shape) + ":"
        requireView().findViewById<TextView>(R.id.tvLocationInfoLabel).text = getString(R.string.Dynamic_Location) + ":"
        // Only refreshes when UserManager already holds a user; otherwise the views keep their
        // layout defaults until refreshUserInfo is called from elsewhere.
        UserManager.getInstance().userInfo?.run {
            refreshUserInfo(this)
        }
    }


    @SuppressLint("SetTextI18n")
    fun refreshUserInfo(userInfo: UserInfo) {
        // Guards the many requireView calls below, which would throw once the view is gone.
        if (!isAlive) {
            return
        }
        requireView().findViewById<TextView>(R.id.user_id_other_detail)?.run {
            text = userInfo.no.toString()
        }
        requireView().findViewById<ImageView>(R.id.ivCountryFlag).loadGq(userInfo.cc, false)
        val sb = StringBuffer()
        if (!TextUtils.isEmpty(userInfo.city)) {
            // The location is written only when the lookup yields a non-empty name; otherwise
            // tvLocationInfo keeps whatever it showed before.
            val s = CityUtils.justGetCityName(activity, userInfo.city)
            if (!TextUtils.isEmpty(s))
                requireView().findViewById<TextView>(R.id.tvLocationInfo).text = s
        }
        // Only gender values 1 and 2 produce text; any other value leaves the line without a
        // gender part.
        if (userInfo.gender == 1) {
            sb.append(R.string.EditProfile_GenderMale.toText())
        }
        if (userInfo.gender == 2) {
            sb.append(R.string.EditProfile_GenderFemale.toText())
        }
        if (userInfo.age > 0) {
            sb.append("/ ")
            sb.append(userInfo.age)
            sb.append(getString(R.string.UserInfo_Age))
        }
        // Only values 1 to 12 index the table, shifted to a zero-based position.
        if (1 <= userInfo.constellation && 12 >= userInfo.constellation) {
            sb.append("/ ")
            sb.append(XzUtil.xz[userInfo.constellation - 1])
        }
        // Every part after gender starts with "/ ", so when no gender was written the line begins
        // with it and the first two characters are cut; gender 0 and age 25 gives "/ 25" plus the
        // age suffix, trimmed to "25" plus the suffix.
        if (sb.indexOf("/") == 0) {
            sb.delete(0, 2)
        }
        //计算时间
        val disTime = DateUtils.getDisTime(userInfo.created_at, System.currentTimeMillis() / 1000)
        // When getDisTime returns null, tvStayedTime is left unchanged.
        if (disTime != null) {
            val totalTime = disTime[0]
            // The first element is used as a day count split into 366-day years, with the
            // remainder shown as 30-day months: 400 gives year 1 and remainder 34, shown as 1 year
            // and 1 month. With no full year the remainder is shown in days, and a count of zero
            // or less falls back to "1" plus the day unit.
            disTime.let { date ->
                val time = if (date[0] > 0) {
                    //先计算年数
                    val year = totalTime / 366L
                    //剩下多少天
                    val month = totalTime % 366L
                    if (year > 0) "${getString(R.string.UserInfo_AppDurationFull, year.toInt(), (month / 30L).toInt())}" else {
                        getString(R.string.UserInfo_ComeToAppSomeDay, "${(month % 365L)}${R.string.Time_Day2.toText()}")
                    }
                } else "1" + R.string.Time_Day2.toText()
                requireView().findViewById<TextView>(R.id.tvStayedTime).text = time
            }
        }
        requireView().findViewById<TextView>(R.id.info_desc).text = sb
        requireView().findViewById<TextView>(R.id.user_id_other_detail).text = userInfo.no
        // Both zero hides the value and its label; 170 and 60 give "170CM、60KG", while height 0
        // and weight 60 give "60KG".
        if (userInfo.height == 0 && userInfo.weight == 0) {
            requireView().findViewById<TextView>(R.id.tvHeightAndWeight).hide()
            requireView().findViewById<TextView>(R.id.tvHeightAndWeightLabel).hide()
        } else {
            val sbHeadWeight = StringBuilder()
            if (userInfo.height != 0) {
                sbHeadWeight.append(userInfo.height)
                sbHeadWeight.append("CM")
            }
            if (sbHeadWeight.isNotEmpty()) {
                sbHeadWeight.append("、")
            }
            if (userInfo.weight != 0) {
                sbHeadWeight.append(userInfo.weight).append("KG")
            }
            requireView().findViewById<TextView>(R.id.tvHeightAndWeight).text = sbHeadWeight.toString()
        }
        // An empty signature shows the placeholder string instead of a blank line.
        requireView().findViewById<TextView>(R.id.tvUserSignature).text = if (!TextUtils.isEmpty(userInfo.sig)) userInfo.sig else getString(R.string.Common_SignEmpty)
        // An empty tag list is replaced by a single placeholder tag, so the chip row is always
        // shown.
        if (userInfo.tags.size > 0) {
            initTags(userInfo.tags)
        } else {
            val tag = Tag()
            tag.word = getString(R.string.UserInfo_NoTag)
            initTags(arrayListOf(tag))
        }
        requireView().findViewById<LTRecyclerView>(R.id.rvGift).run {
            // A null gift_history becomes an empty list; the cast requires the host activity to be
            // a BaseActivity.
            setAdapter(ReceivedGiftsAdapter((this@UserInfoFragment.activity as BaseActivity), userInfo.gift_history ?: arrayListOf()))
        }
        // A null level bean hides the icon; otherwise the icon, number and badge colour are set. A
        // failure while setting the badge background is only reported through upload, and the icon
        // still becomes visible.
        var lvlBean = UserInfoView.getCoinLevelIcon(userInfo.coinlv)
        //财富等级
        requireView().findViewById<ImageView>(R.id.ivWealthLevel).visibility = if (lvlBean != null) {
            requireView().findViewById<ImageView>(R.id.ivWealthLevel).loadUrl(lvlBean.icon?.big_url)
            requireView().findViewById<TextView>(R.id.tvCoinLevel).text = userInfo.coinlv.toString()
            try {
                requireView().findViewById<TextView>(R.id.tvCoinLevel).setBackgroundEx("#${lvlBean.bgc}-1")
            } catch (e: Exception) {
                e.upload()
            }
            View.VISIBLE
        } else View.GONE
        // The same variable is reused for the charm level, which follows the same show-or-hide
        // rule as wealth.
        lvlBean = UserInfoView.getCharmLevelIcon(userInfo.charmlv)
        //魅力等级
        requireView().findViewById<ImageView>(R.id.ivCharmLevel).visibility = if (lvlBean != null) {
            requireView().findViewById<ImageView>(R.id.ivCharmLevel).loadUrl(lvlBean.icon?.big_url)
            requireView().findViewById<TextView>(R.id.tvCharmLevel).text = userInfo.charmlv.toString()
            //設置背景文字
            try {
                requireView().findViewById<TextView>(R.id.tvCharmLevel).setBackgroundEx("#${lvlBean.bgc}-1")
            } catch (e: Exception) {
                e.upload()
            }
            View.VISIBLE
        } else View.GONE
        // Opens HtmlActivity with the user id, the level page and a title; the listener is built
        // with 500 to suppress rapid repeat taps. A null view is only reported, so the launch
        // still proceeds, and activity!! throws if the fragment is detached.
        requireView().findViewById<ImageView>(R.id.ivWealthLevel).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                val context: Context = activity!!
                context.startActivity(Intent(context, HtmlActivity::class.java).apply {
                    putExtra(HtmlActivity.user_id_key, userInfo.id)
                    putExtra(HtmlActivity.open_url_key, " https://assets.example/h5/lvl/riches.html")
                    putExtra(HtmlActivity.def_title_key, R.string.UserInfo_WealthLevel.toText())
                })
            }
        })
        // Mirrors the wealth click handler, passing the charm page and charm title instead.
        requireView().findViewById<ImageView>(R.id.ivCharmLevel).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                val context: Context = activity!!
                context.startActivity(Intent(context, HtmlActivity::class.java).apply {
                    putExtra(HtmlActivity.user_id_key, userInfo.id)
                    putExtra(HtmlActivity.open_url_key, "https://assets.example/h5/lvl/charm.html")
                    putExtra(HtmlActivity.def_title_key, R.string.UserInfo_CharmLevel.toText())
                })
            }
        })
    }

    /**
     * Builds one styled TextView chip per tag inside tags_content, then reveals the horizontal
     * scroll container; a null or empty list leaves the row untouched.
     */
    private fun initTags(tags: List<Tag>?) {
        val tagBgs = intArrayOf(R.drawable.tag_bg1, R.drawable.tag_bg2, R.drawable.tag_bg3, R.drawable.tag_bg4, R.drawable.tag_bg5)
        if (tags.isNullOrEmpty()) {
            return
        }
        val paddingVertical = ScreenUtil.dip2px(3f)
        val paddingHorizontal = ScreenUtil.dip2px(10f)
        val tagHorizontal = ScreenUtil.dip2px(5f)
        // One LayoutParams instance is shared by all chips, giving each the same 5dp start margin.
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.marginStart = tagHorizontal
        //先清空为了防止错乱
        requireView().findViewById<LinearLayout>(R.id.tags_content).removeAllViews()
        for (i in tags.indices) {
            val mTag = TextView(getActivity())
            mTag.text = tags[i].word
            mTag.setTextColor(Color.WHITE)
            mTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            mTag.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
            // Backgrounds cycle through the five drawables by index, so the seventh tag (index 6)
            // uses tag_bg2.
            mTag.setBackgroundResource(tagBgs[i % tagBgs.size])
            mTag.layoutParams = layoutParams
            requireView().findViewById<LinearLayout>(R.id.tags_content).addView(mTag)
        }
        requireView().findViewById<HorizontalScrollView>(R.id.hsUserTagLabel).isVisible = true
    }

    /**
     * Supplies the layout that NewBaseFragment inflates before initView receives its root view.
     */
    override fun getLayoutId(): Int = R.layout.fragment_user_info_layout
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
