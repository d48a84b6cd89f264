/*
 * Lets the user manage collected custom emoji kept in the shared EmojiSelectDialog.diyEmojiList.
 * The isEdit flag switches both the title-bar button and the grid adapter between two modes. In
 * browse mode the grid starts with an add cell that uploads a picked photo. In edit mode, tapping
 * a cell toggles that bean's isSelect. The move-to-first and delete buttons gather the selected
 * beans' emid values and send them as JSON through iPost inside main blocks; on success they
 * reload or prune the shared list and refresh the grid.
 */
package com.zalrorel.winkchat.emoji

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.EmojiBean
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.inflate
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.utils.extend.toJson
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.selectPhotoByPermissionsCameraAndSd
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.view.BaseActivity
import kotlinx.android.synthetic.main.a_edit_diy_emoji.*
import java.io.File
import java.io.FileInputStream

class EditDiyEmojiA: BaseActivity() {

    /**
     * Read by the inner adapter on every bind, count and click, so changing it must be followed by
     * a full adapter refresh, as the manage button does.
     */
    var isEdit = false

    override fun getLayoutId() = R.layout.a_edit_diy_emoji

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        tvTitle.text = R.string.IM_CollectedEmoji.toText()

        tv_right_center.text = R.string.Wd_mananger.toText()
        tv_right_center.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // The label is chosen before isEdit flips, so it reflects the mode being entered:
                // leaving edit mode shows the manage text again, and entering it shows Done.
                tv_right_center.text =
                    if (isEdit) R.string.Wd_mananger.toText() else R.string.Common_Done.toText()

                // Selections are cleared on every mode switch, so both action buttons start
                // disabled until a cell is tapped again.
                EmojiSelectDialog.diyEmojiList.forEach {
                    it.isSelect = false
                }

                tvMoveToFirst.isEnabled = false
                tvDelete.isEnabled = false

                isEdit = !isEdit

                flEdit.setShow(isEdit)
                rv.adapter?.notifyDataSetChanged()
            }

        })

        tvMoveToFirst.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                main() {
                    showLoading()

                    // Only beans still marked isSelect are sent; their emid values go to the
                    // server as a JSON array.
                    val ids = EmojiSelectDialog.diyEmojiList.filter { it.isSelect }.map { it.emid }
                    val result = iPost.moveEmoticons(ids.toJson()).checkAndGet()
                    // On any result other than true, the local list and button states are left as
                    // they were.
                    if (result != true) {
                        return@main
                    }

                    // The list is reloaded from the server rather than reordered locally, so the
                    // new order is whatever getEmoticons returns; null entries are skipped by
                    // addAllNotNull.
                    EmojiSelectDialog.diyEmojiList.clear()
                    EmojiSelectDialog.diyEmojiList.addAllNotNull(iPost.getEmoticons().checkAndGet())

                    rv.adapter?.notifyDataSetChanged()
                    tvMoveToFirst.isEnabled = false
                    tvDelete.isEnabled = false

                }

            }

        })

        tvDelete.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // Declared before assignment so the confirm listener below can capture it and
                // dismiss the dialog it belongs to.
                var dialog: Dialog? = null
                dialog =
                    DialogUtil
                        .showActionDialogAndCancel(this@EditDiyEmojiA,
                            R.string.IM_DeleteEmoji.toText(),
                            R.string.IM_DeleteEmojiTip.toText(),
                            R.string.Common_Sure.toText(),
                            View.OnClickListener {
                                dialog?.dismiss()

                                main() {
                                    showLoading()

                                    val ids =
                                        EmojiSelectDialog.diyEmojiList.filter { it.isSelect }
                                            .map { it.emid }
                                    val result =
                                        iPost.delEmoticon(ids.toJson()).checkAndGet()
                                    if (result == true) {
                                        // The selected beans are removed locally only after the
                                        // server confirms, so a failed call leaves the grid and
                                        // selections intact.
                                        EmojiSelectDialog.diyEmojiList.removeAll(
                                            EmojiSelectDialog.diyEmojiList.filter { it.isSelect }
                                        )

                                        rv.adapter?.notifyDataSetChanged()
                                        R.string.Dynamic_DeleteSuc.showToast()

                                        tvMoveToFirst.isEnabled = false
                                        tvDelete.isEnabled = false

                                    }
                                }
                            })
            }

        })

        // The cell edge is the screen width minus dp50, split five ways; with a 1080 px screen and
        // dp50 resolving to 150 px, each cell is 186 px square.
        rv.setOrientationAdapter(
            EditDiyEmojiAdapter((ScreenUtil.getScreenWidth(this) - R.dimen.dp50.toDimenInt()) / 5),
            5
        )

    }

    /**
     * Reads and writes EmojiSelectDialog.diyEmojiList directly, so list changes made elsewhere
     * appear only after a notify call on this adapter.
     */
    inner class EditDiyEmojiAdapter(val size: Int) :
        RecyclerView.Adapter<EditDiyEmojiAdapter.EditDiyEmojiViewHolder>() {

            val dp6=R.dimen.dp6.toDimenInt()
            val dp10=R.dimen.dp10.toDimenInt()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditDiyEmojiViewHolder {
            val inflate=inflate(parent, R.layout.i_edit_diy_emoji)
            // Each cell is a fixed size-by-size square, offset by dp6 on the left and dp10 on top.
            inflate.layoutParams=ViewGroup.MarginLayoutParams(size,size).apply {
                leftMargin=dp6
                topMargin=dp10
            }
            return EditDiyEmojiViewHolder(inflate)
        }

        override fun onBindViewHolder(holder: EditDiyEmojiViewHolder, position: Int) {
            if (!isEdit) {//不是删除模式
                if (position == 0) {
                    holder.iv.setImageResource(R.mipmap.icon_emoji_add)
                } else {
                    // Position 0 is the add cell, so list entries shift by one; with three emoji,
                    // position 2 shows diyEmojiList[1].
                    holder.iv.loadUrl(EmojiSelectDialog.diyEmojiList[position - 1].tburl)
                }
            } else {
                // Edit mode has no add cell, so positions map one to one onto the list.
                holder.iv.loadUrl(EmojiSelectDialog.diyEmojiList[position].tburl)
                holder.vSelect.isSelected = EmojiSelectDialog.diyEmojiList[position].isSelect
            }

            holder.vSelect.setShow(isEdit)

            setViewClick(holder) { clickPosition ->
                if (isEdit) {
                    // In edit mode clickPosition is already a list index with no add-cell offset.
                    val bean = EmojiSelectDialog.diyEmojiList[clickPosition]
                    bean.isSelect = !bean.isSelect
                    notifyItemChanged(clickPosition)
                    // Both buttons stay enabled only while at least one bean in the whole list is
                    // selected.
                    val hasSelect = EmojiSelectDialog.diyEmojiList.any { it.isSelect }
                    tvMoveToFirst.isEnabled = hasSelect
                    tvDelete.isEnabled = hasSelect
                } else if (clickPosition == 0) {
                    // The "add" cell uploads a picked picture as a new emoji.
                    selectPhotoByPermissionsCameraAndSd(1, false) { photos: ArrayList<String> -> uploadEmoji(this@EditDiyEmojiA, photos) }
                }
            }
        }

        /**
         * Browse mode counts one extra item for the add cell; three emoji give four items there
         * and three in edit mode.
         */
        override fun getItemCount() =
            if (isEdit) EmojiSelectDialog.diyEmojiList.size else EmojiSelectDialog.diyEmojiList.size + 1

        inner class EditDiyEmojiViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val iv = itemView.findViewById<ImageView>(R.id.iv)
            val vSelect = itemView.findViewById<View>(R.id.vSelect)
        }

        /**
         * Checks the file for the GIF8 header bytes at the start and a ';' trailer byte at the
         * end.
         */
        private fun isGifFile(file: File): Boolean {
            val isGif: Boolean
            isGif = try {
                val fis = FileInputStream(file)
                val b = IntArray(5)
                b[0] = fis.read()
                b[1] = fis.read()
                b[2] = fis.read()
                b[3] = fis.read()
                // Jumps to the final byte: for a 1000-byte file, 996 bytes remain after four
                // reads, so skipping 995 leaves the last byte to read next.
                fis.skip(fis.available() - 1.toLong())
                b[4] = fis.read()
                fis.close()
                b[0] == 'G'.code && b[1] == 'I'.code && b[2] == 'F'.code && b[3] == '8'.code && b[4] == ';'.code
            } catch (e: Exception) {
                e.printStackTrace()
                // Any I/O failure, such as a missing file, counts as not a GIF; a file too short
                // for five reads gets -1 values and also fails the comparison.
                false
            }
            return isGif
        }

        fun uploadEmoji(
            activity: BaseActivity,
            photoList: java.util.ArrayList<String>
        ){
            // Upload work is delegated to EmojiSelectDialog, and the callback refreshes the whole
            // grid, since the item count depends on the list size.
            EmojiSelectDialog.uploadEmoji(activity,photoList){
                notifyDataSetChanged()
            }
        }

        private fun rotaingImageView(
            angle: Int,
            bitmap: Bitmap?
        ): Bitmap? {
            var returnBm: Bitmap? = null

            // 旋转图片 动作
            val matrix = Matrix()
            // Rotation is about the origin; createBitmap with the filter flag set resamples the
            // rotated pixels into a new bitmap sized to fit.
            matrix.postRotate(angle.toFloat())
            // 创建新的图片
            try {
                returnBm = Bitmap.createBitmap(
                    bitmap!!, 0, 0, bitmap.width,
                    bitmap.height, matrix, true
                )
            } catch (e: OutOfMemoryError) {
            }
            // An OutOfMemoryError leaves returnBm null, so the unrotated input is returned
            // instead.
            if (returnBm == null) {
                returnBm = bitmap
            }
            // The input is recycled only when a distinct bitmap was produced; createBitmap may
            // hand back the source itself, and recycling it then would destroy the result.
            if (bitmap != returnBm) {
                bitmap!!.recycle()
            }
            return returnBm
        }

    }


    override fun finish() {
        // Every close through finish reports RESULT_OK to the caller, whether or not anything was
        // changed.
        setResult(Activity.RESULT_OK)
        super.finish()
    }
}
