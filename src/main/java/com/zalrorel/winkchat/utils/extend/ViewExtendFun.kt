@file:JvmName("ViewExtendFunKt")
@file:JvmMultifileClass

package com.zalrorel.winkchat.utils.extend

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

/**
 * Sets a listener that drops clicks coming within time ms of the last one, and returns it so that
 * other views can share it.
 */
fun View.click(time: Int = 500, listener: (View) -> Unit): View.OnClickListener {
    val clickListener = object : OnPreventRepeatedClickListener(time) {
        override fun onPreventClick(v: View?) {
            if (v == null) uploadNullPointerException()
            listener(v ?: this@click)
        }
    }
    setOnClickListener(clickListener)
    return clickListener
}

fun View.clickFunction(time: Int = 500, function: () -> Unit) {
    setOnClickListener(ClickFunctionListener3(this, time, time, function))
}

/**
 * A click opens activity A from this view's activity, with the extras initIntent puts in.
 */
inline fun <reified A : Activity> View.clickJump(
    isAddSingleTopFlag: Boolean = false,
    time: Int = 500,
    noinline initIntent: Intent.() -> Unit = {}
) {
    setOnClickListener(object : OnPreventRepeatedClickListener(time) {
        override fun onPreventClick(v: View?) {
            if (v == null) uploadNullPointerException()
            val activity = this@clickJump.activity
            val intent = Intent(activity, A::class.java).apply(initIntent)
            if (isAddSingleTopFlag) intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            activity.startActivity(intent)
        }
    })
}

infix fun View.setShow(show: Boolean) {
    isShow = show
}

fun View.isShow(): Boolean = isShow

fun View.hide() {
    isShow = false
}

fun View.getActivity(): Activity = activity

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
    setOnEditorActionListener { _, _, event ->
        if (event == null || event.action == KeyEvent.ACTION_DOWN) action(text.toString())
        true
    }
}

/**
 * Inserts the text at the cursor, replacing the selected text.
 */
fun EditText.insertString(value: String) {
    val start = selectionStart.coerceAtLeast(0)
    val end = selectionEnd.coerceAtLeast(0)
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
    setPadding(left, top, right, bottom)
}

/**
 * Paints the image in one colour, keeping its shape.
 */
fun ImageView.setModeColor(color: Int) {
    setColorFilter(color, PorterDuff.Mode.SRC_IN)
}

/**
 * A list for spanCount 1, a grid otherwise; orientation is RecyclerView.VERTICAL or HORIZONTAL.
 */
fun RecyclerView.setOrientationAdapter(
    adapter: RecyclerView.Adapter<*>,
    spanCount: Int = 1,
    orientation: Int = RecyclerView.VERTICAL
) {
    layoutManager = if (spanCount > 1) GridLayoutManager(context, spanCount, orientation, false)
    else LinearLayoutManager(context, orientation, false)
    this.adapter = adapter
}

/**
 * Runs listener with the position of each page that becomes selected.
 */
fun ViewPager.addPageListener(listener: (Int) -> Unit) {
    addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            listener(position)
        }
    })
}

/**
 * A click on view (the whole row when it is null) runs listener with the row's position at the time
 * of the click, so the item is looked up then. Clicks within time ms of the last one are dropped,
 * unless extend is set; a row that is no longer in the adapter is ignored.
 */
fun RecyclerView.Adapter<*>.setViewClick(
    h: RecyclerView.ViewHolder,
    view: View? = null,
    extend: Boolean = false,
    time: Int = 500,
    listener: (Int) -> Unit
) {
    val onPosition = {
        val position = h.adapterPosition
        if (position in 0 until itemCount) listener(position)
    }
    (view ?: h.itemView).setOnClickListener(
        if (extend) View.OnClickListener { onPosition() }
        else object : OnPreventRepeatedClickListener(time) {
            override fun onPreventClick(v: View?) {
                onPosition()
            }
        })
}

fun setViewClick2(
    adapter: RecyclerView.Adapter<*>,
    h: RecyclerView.ViewHolder,
    view: View?,
    time: Int,
    listener: (Int) -> Unit
) = adapter.setViewClick(h, view, false, time, listener)

fun View.toBitmap(): Bitmap {
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    draw(Canvas(bitmap))
    return bitmap
}

/**
 * Sets a shape drawn from a spec (see shapeOf), such as "#FE6284-4" or "#FFD8A1,#F3BD72,0-20".
 */
fun View.setBackgroundEx(spec: String) {
    background = context.shapeOf(spec)
}

/**
 * A bar with a background shape and a progress shape, each from a spec.
 */
fun ProgressBar.setProgressBarSelect(background: String, progress: String) {
    progressDrawable = LayerDrawable(
        arrayOf(
            context.shapeOf(background),
            ClipDrawable(context.shapeOf(progress), Gravity.START, ClipDrawable.HORIZONTAL)
        )
    ).apply {
        setId(0, android.R.id.background)
        setId(1, android.R.id.progress)
    }
}

/**
 * Keeps the current image for the normal state and shows another in one state, given as
 * "m-mipmap_name;state" (see selectorOf), such as "m-icon_list_c;3".
 */
fun ImageView.setSrcSelect(spec: String) {
    setImageDrawable(context.selectorOf(drawable, spec))
}

/**
 * A shape from a spec of fields split by "-"; sizes are in dp and may have decimals.
 * - "#color", "#color-radius" or "#color-tl,tr,br,bl": filled, with one radius or one per corner.
 * - "#start,#end,angle-radius": a gradient, the angle as in XML shapes (0 left to right, 90 bottom to
 *   top, 270 top to bottom).
 * - "style-#strokeColor-strokeWidth-radius[-#fillColor]": a stroke (style 1 has no fill, style 3 a
 *   fill).
 * A spec that breaks these rules throws IllegalArgumentException.
 */
internal fun Context.shapeOf(spec: String): GradientDrawable {
    val density = resources.displayMetrics.density
    val fields = spec.split("-")
    val drawable = GradientDrawable()
    val radius: String?
    if (fields[0].startsWith("#")) {
        val colors = fields[0].split(",")
        if (colors.size == 1) {
            drawable.setColor(Color.parseColor(colors[0]))
        } else {
            drawable.colors = intArrayOf(Color.parseColor(colors[0]), Color.parseColor(colors[1]))
            drawable.orientation = orientationOf(colors.getOrNull(2)?.toInt() ?: 0)
        }
        radius = fields.getOrNull(1)
    } else {
        require(fields.size >= 4) { "stroke shape needs style, colour, width and radius: $spec" }
        drawable.setStroke((fields[2].toFloat() * density).toInt(), Color.parseColor(fields[1]))
        drawable.setColor(fields.getOrNull(4)?.let { Color.parseColor(it) } ?: Color.TRANSPARENT)
        radius = fields[3]
    }
    val radii = radius?.split(",")?.map { it.toFloat() * density }
    when (radii?.size) {
        null -> {}
        1 -> drawable.cornerRadius = radii[0]
        4 -> drawable.cornerRadii = floatArrayOf(radii[0], radii[0], radii[1], radii[1], radii[2], radii[2], radii[3], radii[3])
        else -> throw IllegalArgumentException("radius is one value or four: $spec")
    }
    return drawable
}

private fun orientationOf(angle: Int): GradientDrawable.Orientation = when ((angle % 360 + 360) % 360) {
    45 -> GradientDrawable.Orientation.BL_TR
    90 -> GradientDrawable.Orientation.BOTTOM_TOP
    135 -> GradientDrawable.Orientation.BR_TL
    180 -> GradientDrawable.Orientation.RIGHT_LEFT
    225 -> GradientDrawable.Orientation.TR_BL
    270 -> GradientDrawable.Orientation.TOP_BOTTOM
    315 -> GradientDrawable.Orientation.TL_BR
    else -> GradientDrawable.Orientation.LEFT_RIGHT
}

/** The view states a selector spec names by number. */
private val SELECT_STATES = intArrayOf(
    android.R.attr.state_selected,
    android.R.attr.state_checked,
    android.R.attr.state_focused,
    android.R.attr.state_pressed
)

/**
 * normal in every state but one, which shows the drawable of "drawable;state": drawable is
 * "m-name" for a mipmap, otherwise a shape spec (see shapeOf); state is 0 selected, 1 checked,
 * 2 focused or 3 pressed.
 */
internal fun Context.selectorOf(normal: Drawable?, spec: String): StateListDrawable {
    val (drawableSpec, state) = spec.split(";")
    val stateDrawable = if (drawableSpec.startsWith("m-")) {
        ContextCompat.getDrawable(this, resources.getIdentifier(drawableSpec.substring(2), "mipmap", packageName))
    } else {
        shapeOf(drawableSpec)
    }
    return StateListDrawable().apply {
        addState(intArrayOf(SELECT_STATES[state.toInt()]), stateDrawable)
        addState(intArrayOf(), normal)
    }
}
