@file:JvmName("DialogUtilFun")

package com.zalrorel.winkchat.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.view.adapter.MatchReportAdapter

/**
 * The app's dialogs. The show* forms inflate a layout into a dialog placed at the centre, the
 * bottom or the top of the screen, or over all of it, show it and hand its view to the caller's
 * initializer; they return null when there is no context.
 */
object DialogUtil {
    private enum class Place { CENTER, BOTTOM, TOP, MATCH }

    private fun show(context: Context?, layoutId: Int, place: Place, init: (View, AlertDialog) -> Unit): AlertDialog? {
        context ?: return null
        val view = LayoutInflater.from(context).inflate(layoutId, null)
        val dialog = AlertDialog.Builder(context, if (place == Place.BOTTOM) R.style.BottomDialog else R.style.AlertDialogStyle).create()
        dialog.show()
        dialog.window?.run {
            setContentView(view)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            when (place) {
                Place.CENTER -> setLayout(context.resources.displayMetrics.widthPixels * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT)
                Place.BOTTOM -> {
                    setGravity(Gravity.BOTTOM)
                    setWindowAnimations(R.style.BottomDialog_Animation)
                    setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
                Place.TOP -> {
                    setGravity(Gravity.TOP)
                    setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
                Place.MATCH -> setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }
        init(view, dialog)
        return dialog
    }

    @JvmStatic
    fun showCenterDialog(context: Context?, layoutId: Int, initView: InitView): AlertDialog? =
        show(context, layoutId, Place.CENTER) { view, _ -> initView.initView(view) }

    fun showCenterDialog2(context: Context?, layoutId: Int, initView: InitView): AlertDialog? = showCenterDialog(context, layoutId, initView)

    fun showCenterDialog4(context: Context?, layoutId: Int, init: (View, Dialog) -> Unit): AlertDialog? =
        show(context, layoutId, Place.CENTER, init)

    @JvmStatic
    fun showBottomDialog(context: Context?, layoutId: Int, initView: InitView): AlertDialog? =
        show(context, layoutId, Place.BOTTOM) { view, _ -> initView.initView(view) }

    fun showBottomDialog3(context: Context?, layoutId: Int, init: (View, Dialog) -> Unit): AlertDialog? =
        show(context, layoutId, Place.BOTTOM, init)

    fun showTopDialog(context: Context?, layoutId: Int, initView: InitView): AlertDialog? =
        show(context, layoutId, Place.TOP) { view, _ -> initView.initView(view) }

    @JvmStatic
    fun showMatchDialog(context: Context?, layoutId: Int, initView: InitView): AlertDialog? =
        show(context, layoutId, Place.MATCH) { view, _ -> initView.initView(view) }

    /**
     * The bottom sheet of report reasons; [initView] gets the sheet to wire its list.
     */
    fun showReportBottomDialog(context: Context?, initView: InitView): AlertDialog? = showBottomDialog(context, R.layout.jubao_layout, initView)

    /**
     * Fills [recyclerView] with the report reasons; the caller sets what a pick does.
     */
    @JvmStatic
    fun updateReportBottomDialog(context: Context?, recyclerView: RecyclerView) {
        val reasons = arrayListOf(
            R.string.Report_Porn, R.string.Report_Violence, R.string.Report_Spoofing, R.string.Report_Harassment,
            R.string.Report_IdentityIrregularities, R.string.Report_Contraband, R.string.Report_Other
        )
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = MatchReportAdapter(reasons, context, null)
    }

    /** A shown loading dialog with [content]: a bar that runs until dismissed. */
    @JvmStatic
    fun showLoadingDialog(context: Context?, content: String?): Dialog? {
        context ?: return null
        return ProgressDialog(context).apply {
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            isIndeterminate = true
            setMessage(content)
            show()
        }
    }

    /**
     * An alert with a title, a message and two buttons (the left one hidden unless [showLeft]),
     * not yet shown. A null title or message hides that line.
     */
    @JvmStatic
    @JvmOverloads
    fun createIosDialog(
        activity: Activity?, title: String?, content: String?,
        leftText: String?, leftClick: View.OnClickListener?,
        rightText: String?, rightClick: View.OnClickListener?,
        showLeft: Boolean = true, isCancel: Boolean = true,
        leftColor: Int = R.color.color_ff1185ff, rightColor: Int = R.color.color_ff1185ff
    ): Dialog? {
        activity ?: return null
        val view = LayoutInflater.from(activity).inflate(R.layout.view_alert_dialog, null)
        val dialog = Dialog(activity, R.style.AlertDialogStyle)
        dialog.setContentView(view)
        dialog.setCancelable(isCancel)
        dialog.window?.setLayout(activity.resources.displayMetrics.widthPixels * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT)
        view.findViewById<TextView>(R.id.txt_title)!!.apply {
            text = title
            visibility = if (title == null) View.GONE else View.VISIBLE
        }
        view.findViewById<TextView>(R.id.txt_msg)!!.apply {
            text = content
            visibility = if (content == null) View.GONE else View.VISIBLE
        }
        view.findViewById<Button>(R.id.btn_neg)!!.apply {
            text = leftText
            setTextColor(activity.resources.getColor(leftColor))
            visibility = if (showLeft) View.VISIBLE else View.GONE
            setOnClickListener(leftClick ?: View.OnClickListener { dialog.dismiss() })
        }
        view.findViewById<Button>(R.id.btn_pos)!!.apply {
            text = rightText
            setTextColor(activity.resources.getColor(rightColor))
            setOnClickListener(rightClick ?: View.OnClickListener { dialog.dismiss() })
        }
        return dialog
    }

    /**
     * A shown message with one button that closes it.
     */
    @JvmStatic
    fun showActionDialog(activity: Activity?, title: String?, content: String?, button: String?): Dialog? =
        createIosDialog(activity, title, content, null, null, button, null, false)?.apply { show() }

    @JvmStatic
    fun showActionDialog(activity: Activity?, content: String?, button: String?): Dialog? = showActionDialog(activity, null, content, button)

    /**
     * A shown question whose left button cancels and whose right one, [button], runs [click].
     */
    @JvmStatic
    fun showActionDialogAndCancel(activity: Activity?, title: String?, content: String?, button: String?, click: View.OnClickListener): Dialog? =
        createIosDialog(activity, title, content, activity?.getString(R.string.Common_Cancel), null, button, click)?.apply { show() }
}

/**
 * Keeps this dialog in [alertDialog], where code elsewhere can reach and close it.
 */
fun Dialog.setAlertDialog() {
    alertDialog = this
}

/**
 * Offers to contact the online service, under [title] (the service's name by default) with
 * [content]; [listener] runs once the user agrees.
 */
fun callServiceDialog(activity: Activity, title: String?, content: String?, listener: () -> Unit) {
    var dialog: Dialog? = null
    dialog = DialogUtil.createIosDialog(
        activity, title ?: activity.getString(R.string.Settings_GetOnlineService), content,
        activity.getString(R.string.Common_Cancel), null,
        activity.getString(R.string.Common_Sure), View.OnClickListener {
            dialog?.dismiss()
            listener()
        })
    dialog?.show()
}
