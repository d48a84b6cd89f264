/*
 * Shows the user's tags in a flow layout that ends with an add button. From there the user can
 * create tags through an edit dialog, switch them on or off, and delete them. Tags come from the
 * user profile, from the system config and from the server, and every one goes through addTag,
 * which records a TagBean in tagList and inserts a TagView. Selecting and deleting run as separate
 * action objects, which read the bean or view that this activity parks in its public fields just
 * before launching them. The shared isShowX flag tracks whether delete icons on non-system tags
 * are showing; the first TagView callback, back press and a successful create all flip it.
 */
package com.zalrorel.winkchat.view.user

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.databinding.ActivitySelectTagBinding
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.Tag
import com.zalrorel.winkchat.model.beans.getConfigFromNet
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.isEmpty
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toDimen
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.inflate
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showEditDialog
import com.zalrorel.winkchat.view.BaseBindActivity
import com.zalrorel.winkchat.view.iwidget.FlowLayout
import com.zalrorel.winkchat.view.iwidget.TagView
import retrofit2.awaitResponse

class SelectTagActivity : BaseBindActivity<ActivitySelectTagBinding>() {

    /**
     * Every tag shown, in insertion order; addTag skips a new entry whose id and name both match
     * an existing one.
     */
    val tagList = ArrayList<TagBean>()
    /**
     * Tags from the config; their ids decide which views never get a delete icon.
     */
    val systemTags = ArrayList<Tag>()
    /**
     * Edit dialog for a new tag; it stays open until createTag succeeds, which dismisses it and
     * sets this back to null.
     */
    var dialog: Dialog? = null
    /**
     * Set just before TagSelectAction runs so it can update the tapped tag, and cleared to null by
     * that action when it ends.
     */
    public var cacheTagBean: TagBean? = null
    public var cacheTagView: TagView? = null

    /**
     * TagView whose delete callback fired; TagDeleteAction removes it from the layout and nulls it
     * once the server confirms.
     */
    public var deleteView: View? = null

    override fun getLayoutId(): Int = R.layout.activity_select_tag

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        post{
            findViewById<ImageView>(R.id.navi_back).setOnClickListener { finish() }
        }
        findViewById<TextView>(R.id.title).text = toText(R.string.Profile_AddTag)
        val rootView = findViewById<RelativeLayout>(R.id.rl)
        // The Done button is added to the title bar in code and pinned right; like the back arrow,
        // it goes through the finish override and returns RESULT_OK.
        val done = TextView(this)
        done.text = toText(R.string.Common_Done)
        done.setTextColor(toColor(R.color.color_00bbff))
        done.setTextSize(TypedValue.COMPLEX_UNIT_PX, toDimen(R.dimen.dp19))
        val lp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        lp.topMargin = toDimen(R.dimen.dp12).toInt()
        lp.rightMargin = toDimen(R.dimen.dp19).toInt()
        done.layoutParams = lp
        done.setOnClickListener { finish() }
        rootView.addView(done)

        val fl = findViewById<FlowLayout>(R.id.fl)
        // The add button is appended as the last child; every loop over the tags and the insert
        // position in addTag rely on it staying last.
        val addItem = fl.inflate(R.layout.layout_add)
        addItem.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                v ?: uploadNullPointerException()
                val selectedTags = tagList.filter { it.isSelect }
                // With five or more tags already selected, a centred toast is shown and no dialog
                // opens.
                if (selectedTags.size >= 5) {
                    val toast = Toast.makeText(this@SelectTagActivity, R.string.Error_TagLimit, Toast.LENGTH_SHORT)
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                    return
                }
                // The dialog does not close on confirm, so a duplicate name only shows a toast and
                // lets the user edit again.
                dialog = showEditDialog(title = toText(R.string.EditProfile_EditTag), isAutoDismiss = false) {markResult->
                    if (tagList.any { it.name == markResult }) {
                        R.string.Setting_HavdedTag.showToast()
                        return@showEditDialog
                    }
                    // Creation runs on the main coroutine scope; any exception from it is
                    // swallowed and the dialog stays open.
                    main {
                        try {
                            createTag(markResult)
                        } catch (e: Exception) {
                        }
                    }
                }
            }
        })
        findViewById<FlowLayout>(R.id.fl).addView(addItem)
        initData()
    }

    /**
     * Posts the new tag and turns known error descriptions into toasts, while FLOOD returns with
     * no message. If the reply carries a non-empty word, the tag is added as selected, the dialog
     * and keyboard are closed, and delete icons are hidden if they were showing.
     */
    private suspend fun createTag(it: String) {
        val response = iPost.createTag(it).awaitResponse()
        when (response.body()?.description) {
            "TAG_LIMIT"->{
                val toast = Toast.makeText(this, R.string.Error_TagNumLimit, Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
                return
            }
            "FLOOD"->return
            "WORD_INVALID" -> {
                R.string.Error_WordInvalid.showToast()
                return
            }
            "WORD_TOO_LONG" -> {
                R.string.Error_WordTooLong.showToast()
                return
            }
        }
        val createTag = response.body()
        if (!createTag?.result?.word.isEmpty()) {
            // A missing id falls back to 0, so the tag is stored with id "0".
            addTag(createTag?.result?.word ?: "", (createTag?.result?.id ?: 0).toString(), true)
            dialog?.dismiss()
            dialog = null
            KeyBoardUtil.HideKeyboard(window.decorView)
            // Only in delete mode: each non-system tag's icon is hidden and the flag flips back to
            // false.
            if (isShowX) {
                // The last child of the flow layout is the add button
                for (i in 0..(findViewById<FlowLayout>(R.id.fl).childCount - 2)) {
                    val tagView = findViewById<FlowLayout>(R.id.fl).getChildAt(i) as TagView
                    val isSystemTag = systemTags.any { it.id.toString() == tagView.tag_2.id }
                    if (!isSystemTag) {
                        tagView.img.setShow(!isShowX)
                    }
                }
                isShowX = !isShowX
            }
        }
    }

    /**
     * Every exit through finish reports RESULT_OK with no data.
     */
    override fun finish() {
        setResult(Activity.RESULT_OK)
        super.finish()
    }

    /**
     * Profile tags go in first as selected. Because addTag keeps the first of any matching id and
     * name pair, later unselected copies from the config or getMyTags are dropped and the selected
     * state wins. Config tags come from the cache when present, otherwise from the network inside
     * a coroutine.
     */
    private fun initData() {
        UserManager.getInstance().userInfo?.tags?.map { addTag(it.word, it.id.toString(), true) }

        Config.getConfig()?.result?.tags?.let {
            systemTags.addAllNotNull(it)
            systemTags.mapNotNull { addTag(it.word, it.id.toString()) }
        }  ?: run {
            main {
                val config = getConfigFromNet()
                systemTags.addAllNotNull(config?.result?.tags)
                systemTags.mapNotNull { addTag(it.word, it.id.toString()) }
            }
        }

        main {
            val bean = iPost.getMyTags().checkAndGet()
            bean.map { addTag(it.word, it.id.toString()) }
        }
    }

    /**
     * Builds a bean and a TagView and inserts the view at childCount - 1, just before the add
     * button. For example, with two tags plus the button childCount is 3, so the new view lands at
     * index 2 and the button moves to 3. The three callbacks toggle delete mode, start a select
     * action and start a delete action.
     */
    fun addTag(name: String, id: String = "", isSelect: Boolean = false) {
        val bean = TagBean(name, id, isSelect)
        if (tagList.any { it.id == id && it.name == name }) return
        tagList.add(bean)
        val tagView = TagView(this)
        tagView.setData(bean, {
            // Toggle the delete icon on every tag that is not a system tag
            for (i in 0..(findViewById<FlowLayout>(R.id.fl).childCount - 2)) {
                val child = findViewById<FlowLayout>(R.id.fl).getChildAt(i) as TagView
                val isSystemTag = systemTags.any { it.id.toString() == child.tag_2.id }
                if (!isSystemTag) {
                    child.img.setShow(!isShowX)
                }
            }
            isShowX = !isShowX
        }, { tagBean ->
            cacheTagBean = tagBean
            cacheTagView = tagView
            main {
                TagSelectAction(this@SelectTagActivity, tagBean)()
            }
        }, { view, s ->
            deleteView = view
            main {
                TagDeleteAction(this@SelectTagActivity, s)()
            }
        })
        findViewById<FlowLayout>(R.id.fl).addView(tagView, findViewById<FlowLayout>(R.id.fl).childCount - 1)
    }

    override fun onDestroy() {
        super.onDestroy()
        KeyBoardUtil.HideKeyboard(window.decorView)
    }

    /**
     * True while delete icons are showing on non-system tags.
     */
    var isShowX = false
    /**
     * In delete mode, back only hides the icons; otherwise it leaves with RESULT_OK.
     */
    override fun onBackPressed() {
        if (isShowX) {
            for (i in 0..(findViewById<FlowLayout>(R.id.fl).childCount - 2)) {
                val tagView = findViewById<FlowLayout>(R.id.fl).getChildAt(i) as TagView
                val isSystemTag = systemTags.any { it.id.toString() == tagView.tag_2.id }
                if (!isSystemTag) {
                    tagView.img.setShow(!isShowX)
                }
            }
            isShowX = !isShowX
        } else {
            setResult(Activity.RESULT_OK)
            super.onBackPressed()
        }
    }

    /**
     * isSelect is mutable so the select action can flip it in place; data-class equality compares
     * all three fields.
     */
    data class TagBean(val name: String, val id: String, var isSelect: Boolean)

}
