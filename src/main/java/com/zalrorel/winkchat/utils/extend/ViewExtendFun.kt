/*
 * View helpers joined into the JVM class ViewExtendFunKt: throttled click listeners built on
 * OnPreventRepeatedClickListener, Java-callable forms of the ViewExtendAttrKt properties, EditText
 * input handling, layout sizing, RecyclerView setup and row clicks, and drawables from
 * ShapeAndSelectUtil specs. The click helpers share one flow: a tap passes the interval filter, a
 * null view is reported to the crash service, and then the action runs.
 */
@file:JvmName("ViewExtendFunKt")
@file:JvmMultifileClass

package com.zalrorel.winkchat.utils.extend

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.LayerDrawable
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.lt.ltviewsx.lt_recyclerview.LtAdapter
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.NetworkUtil
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.view.toast.IToast

/**
 * Sets a listener that drops clicks coming within time ms of the last one, and returns it so that
 * other views can share it.
 */
fun View.click(time: Int = 500, listener: (View) -> Unit): View.OnClickListener {
    // Each call makes a new filter, so views that share the returned listener also share one
    // interval window.
    val clickListener = object : OnPreventRepeatedClickListener(time) {
        override fun onPreventClick(v: View?) {
            if (v == null) uploadNullPointerException()
            // Falls back to this view when the click has no view, so listener always gets one.
            listener(v ?: this@click)
        }
    }
    setOnClickListener(clickListener)
    return clickListener
}

fun View.clickFunction(function: () -> Unit) {
    // The third argument, 500, is the interval that filters the clicks.
    setOnClickListener(ClickFunctionListener(this, 500, 500, function))
}

/**
 * A click opens activity A from this view's activity, with the extras initIntent puts in.
 */
inline fun <reified A : Activity> View.clickJump(
    isAddSingleTopFlag: Boolean = false,
    time: Int = 500,
    noinline initIntent: Intent.() -> Unit = {}
) {
    // The reified A lets A::class.java be used inside the listener; initIntent is noinline because
    // the listener stores it.
    setOnClickListener(object : OnPreventRepeatedClickListener(time) {
        override fun onPreventClick(v: View?) {
            if (v == null) uploadNullPointerException()
            // The activity is looked up at click time, so this throws ClassCastException when the
            // view's context wraps no activity.
            val activity = this@clickJump.activity
            val intent = Intent(activity, A::class.java).apply(initIntent)
            // With SINGLE_TOP, an A already at the top of the task gets onNewIntent instead of a
            // second instance.
            if (isAddSingleTopFlag) intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            activity.startActivity(intent)
        }
    })
}

/**
 * The infix and Java form of isShow: view setShow false hides the view with GONE.
 */
infix fun View.setShow(show: Boolean) {
    isShow = show
}

fun View.isShow(): Boolean = isShow

fun View.hide() {
    isShow = false
}

fun View.getActivity(): Activity = activity

/**
 * Inflates a layout with this view as the parent its layout params are made for, without adding
 * it, as a list's item view is made.
 */
fun View.inflate(id: Int): View = LayoutInflater.from(context).inflate(id, this as? ViewGroup, false)

fun Context.getActivity(): Activity = activity

fun TextView.getValue(): String = value

fun TextView.setValue(value: CharSequence?) {
    text = value
}

/**
 * Sets the input type and runs action with the text when the keyboard's action key or Enter is
 * pressed.
 */
fun EditText.enter(inputType: Int = this.inputType, action: (String) -> Unit) {
    this.inputType = inputType
    // event is null for an IME action key, while Enter comes as a down and an up KeyEvent; testing
    // for null or ACTION_DOWN runs action once per press, and returning true consumes the action
    // so no default handling follows.
    setOnEditorActionListener { _, _, event ->
        if (event == null || event.action == KeyEvent.ACTION_DOWN) action(text.toString())
        true
    }
}

/**
 * Runs onChange with the text after every change, and action when the keyboard's action key or
 * Enter is pressed.
 */
fun EditText.enter(onChange: (String) -> Unit, action: () -> Unit) {
    doAfterTextChanged { onChange(it.toString()) }
    // By default enter keeps the current inputType; onChange also runs when the text is set from
    // code.
    enter { action() }
}

/**
 * Inserts the text at the cursor, replacing the selected text.
 */
fun EditText.insertString(value: String) {
    // The selection is -1 when there is no cursor; coercing it to 0 makes the insert happen at the
    // start.
    val start = selectionStart.coerceAtLeast(0)
    val end = selectionEnd.coerceAtLeast(0)
    // min and max cover a selection made backwards; for example, a selection from 5 to 2 replaces
    // characters 2 to 5.
    text.replace(minOf(start, end), maxOf(start, end), value)
}

/**
 * The height in the layout params, in px; setting it lays the view out again.
 */
fun View.getTheHeight(): Int = layoutParams.height

fun View.setTheHeight(height: Int) {
    layoutParams = layoutParams.apply { this.height = height }
}

/**
 * Once laid out taller than maxHeight px, the view is fixed at maxHeight.
 */
fun View.setMaxHeight(maxHeight: Int) {
    // The listener checks every layout for the view's whole life. The height is set in a post,
    // after the current layout pass; once fixed, bottom - top equals maxHeight, so it posts no
    // more.
    addOnLayoutChangeListener { v, _, top, _, bottom, _, _, _, _ ->
        if (bottom - top > maxHeight) v.post { v.setTheHeight(maxHeight) }
    }
}

fun View.setThePadding(
    left: Int = paddingLeft,
    top: Int = paddingTop,
    right: Int = paddingRight,
    bottom: Int = paddingBottom
) {
    // Each side defaults to the current padding, so named arguments change only the sides they
    // name.
    setPadding(left, top, right, bottom)
}

/**
 * Paints the image in one colour, keeping its shape.
 */
fun ImageView.setModeColor(color: Int) {
    // SRC_IN keeps the image's alpha and replaces its colour, so a grey icon becomes a solid one
    // in color.
    setColorFilter(color, PorterDuff.Mode.SRC_IN)
}

/**
 * A list for spanCount 1, a grid otherwise; orientation is RecyclerView.VERTICAL or HORIZONTAL.
 * margin (px) spaces the items apart and marginBottom follows the last one.
 */
fun RecyclerView.setOrientationAdapter(
    adapter: RecyclerView.Adapter<*>,
    spanCount: Int = 1,
    orientation: Int = RecyclerView.VERTICAL,
    margin: Int = 0,
    marginBottom: Int = 0
) {
    // A spanCount of 1 or less gives a linear layout; neither layout is reversed.
    layoutManager = if (spanCount > 1) GridLayoutManager(context, spanCount, orientation, false)
    else LinearLayoutManager(context, orientation, false)
    // With no spacing, no decoration is added at all.
    if (margin > 0 || marginBottom > 0) addItemDecoration(object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val last = parent.getChildAdapterPosition(view) == state.itemCount - 1
            if (orientation == RecyclerView.HORIZONTAL) outRect.right = margin
            // For example, vertical with margin 8, marginBottom 20 and 3 items: rows 0 and 1 get 8
            // below and row 2 gets 20. Horizontal items get margin on their right, and only the
            // last one gets a bottom offset.
            outRect.bottom = if (last) marginBottom else if (orientation == RecyclerView.VERTICAL) margin else 0
        }
    })
    this.adapter = adapter
}

/**
 * Runs listener with the position of each page that becomes selected.
 */
fun ViewPager.addPageListener(listener: (Int) -> Unit) {
    // Only page selection is passed on; scrolling and state changes are ignored.
    addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            listener(position)
        }
    })
}

/**
 * A click on view (the whole row when it is null or isClickItem is set) runs listener with the
 * row's position at the time of the click, so the item is looked up then; in an LtAdapter, its index in
 * the adapter's own list, past the head views. Clicks within time ms of
 * the last one are dropped, unless extend is set; a row that is no longer in the adapter is
 * ignored. With isCheckNetWork, a click while the device is offline only tells so.
 */
fun RecyclerView.Adapter<*>.setViewClick(
    h: RecyclerView.ViewHolder,
    view: View? = null,
    extend: Boolean = false,
    time: Int = 500,
    isClickItem: Boolean = false,
    isCheckNetWork: Boolean = false,
    listener: (Int) -> Unit
) {
    // The position is read when the row is clicked, so it reflects any earlier inserts or moves.
    // For example, an LtAdapter with 2 head views and adapterPosition 5 gives 3, while NO_POSITION
    // (-1) gives a negative value that the range check drops.
    val onPosition = {
        val position = h.adapterPosition - ((this as? LtAdapter<*>)?.headList?.size ?: 0)
        val context = h.itemView.context
        if (isCheckNetWork && NetworkUtil.getNetworkTypeForLink(context) == 0) {
            // When offline, the toast takes the place of the listener call.
            IToast.show(context, context.getString(R.string.Error_NetworkError))
        } else if (position in 0 until itemCount) listener(position)
    }
    (if (isClickItem) h.itemView else view ?: h.itemView).setOnClickListener(
        if (extend) View.OnClickListener { onPosition() }
        else object : OnPreventRepeatedClickListener(time) {
            /**
             * Each bound holder gets its own filter, so the interval window belongs to one row,
             * not the whole adapter; with extend every tap counts.
             */
            override fun onPreventClick(v: View?) {
                onPosition()
            }
        })
}

/**
 * Only the holder and listener are given, so the whole row is the target, with the 500 ms filter.
 */
fun RecyclerView.Adapter<*>.setViewClick(h: RecyclerView.ViewHolder, onClickListener: (Int) -> Unit) =
    setViewClick(h, listener = onClickListener)

/**
 * The Java-friendly form with the view and interval spelled out, and no network check.
 */
fun setViewClick2(
    adapter: RecyclerView.Adapter<*>,
    h: RecyclerView.ViewHolder,
    view: View?,
    time: Int,
    listener: (Int) -> Unit
) = adapter.setViewClick(h, view, false, time, listener = listener)

/**
 * Inflates a layout with this as its parent for the layout_ attributes, without adding it.
 */
fun ViewGroup.inflate(id: Int): View = LayoutInflater.from(context).inflate(id, this, false)

fun View.toBitmap(): Bitmap {
    // The size is read now, so a view that is not laid out yet has 0 size, and createBitmap throws
    // IllegalArgumentException.
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    // draw paints the view, its background and its children onto the bitmap's canvas.
    draw(Canvas(bitmap))
    return bitmap
}

/**
 * Sets a shape drawn from a spec (see ShapeAndSelectUtil), such as "#FE6284-4" or
 * "#FFD8A1,#F3BD72,0-20".
 */
fun View.setBackgroundEx(spec: String) {
    // Replaces any background, including one set in the layout.
    background = ShapeAndSelectUtil.createShape(context, spec)
}

/**
 * A bar with a background shape and a progress shape, each from a spec.
 */
fun ProgressBar.setProgressBarSelect(background: String, progress: String) {
    // The ClipDrawable shows only the share of the progress shape that matches the current level,
    // cut from the start edge.
    progressDrawable = LayerDrawable(
        arrayOf(
            ShapeAndSelectUtil.createShape(context, background),
            ClipDrawable(ShapeAndSelectUtil.createShape(context, progress), Gravity.START, ClipDrawable.HORIZONTAL)
        )
    ).apply {
        // ProgressBar finds its layers by these ids and sets the level on the progress layer;
        // without them it cannot tell which layer to clip.
        setId(0, android.R.id.background)
        setId(1, android.R.id.progress)
    }
}

/**
 * Keeps the current image for the normal state and shows a mipmap in one state, given as
 * "m-mipmap_name;state" (see ShapeAndSelectUtil.createSelect), such as "m-icon_list_c;3".
 */
fun ImageView.setSrcSelect(spec: String) {
    // drawable is read before setImageDrawable, so the image shown now becomes the normal state.
    setImageDrawable(ShapeAndSelectUtil.createSelect(context, this, drawable, spec))
}
