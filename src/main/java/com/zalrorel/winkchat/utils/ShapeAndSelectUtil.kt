/*
 * Turns short spec strings into GradientDrawable and StateListDrawable backgrounds, and can hook
 * an activity's LayoutInflater so that tags in layout XML become backgrounds. createShape splits
 * the spec on '-' and then on ','; createSelect shows one shape in a single state over a normal
 * drawable; init installs a Factory2 that lets AppCompat build each view before the tag is
 * applied. Sizes in specs are dp, scaled by the display density.
 */
package com.zalrorel.winkchat.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.LayoutInflaterCompat

/**
 * Builds backgrounds from short strings instead of drawable files.
 *
 * Shapes ([createShape]):
 * - `"#RRGGBB"` or `"#AARRGGBB"`: a solid colour;
 * - `"#FE6284-4"`: with corners of 4dp; `"#ffffff-20,20,0,0"`: top-left, top-right, bottom-right
 *   and bottom-left corners;
 * - `"#FF6A96,#FF3D5B,0-10"`: a gradient of the colours at the given angle (0 runs left to right,
 *   90 bottom to top), here with corners of 10dp;
 * - `"1-#FE708B-2-6"`: an outline in the colour, 2dp wide, with corners of 6dp;
 *   `"3-#FCBE27-1.5-4-#F7F7F7"`: the same, filled with the last colour.
 *
 * Selectors ([createSelect]): `"<shape>;<state>"`, the shape (or `m-<name>`, a mipmap) shown in
 * the state, where the state is 0 selected, 1 checked, 2 focused or 3 pressed.
 */
object ShapeAndSelectUtil {
    /**
     * Indexed by the digit after ';' in a selector spec: 0 selected, 1 checked, 2 focused, 3
     * pressed. Any other digit throws ArrayIndexOutOfBoundsException.
     */
    private val STATES = intArrayOf(
        android.R.attr.state_selected, android.R.attr.state_checked,
        android.R.attr.state_focused, android.R.attr.state_pressed
    )

    fun createShape(context: Context, shape: String): Drawable {
        // Lazy, so density is read only when a spec has corners or a stroke.
        val density by lazy { context.resources.displayMetrics.density }
        val drawable = GradientDrawable()
        // Splitting on '-' gives the fields; for example, "1-#FE708B-2-6" yields [1, #FE708B, 2,
        // 6].
        val parts = shape.trim().split("-")
        // Outline form: four or more fields and a first field that is not a colour; the first
        // field itself is never read. At density 3, "1-#FE708B-2-6" gives a stroke of 2*3+0.5 =
        // 6px and a radius of 18px, with a transparent fill unless a fifth field is present.
        if (parts.size >= 4 && !parts[0].startsWith("#")) {
            drawable.setColor(parts.getOrNull(4)?.let { Color.parseColor(it) } ?: Color.TRANSPARENT)
            drawable.setStroke((parts[2].toFloat() * density + 0.5f).toInt(), Color.parseColor(parts[1]))
            drawable.cornerRadius = parts[3].toFloat() * density
            return drawable
        }
        val colors = parts[0].split(",")
        // With three or more comma items, all but the last are colours and the last is the angle,
        // so a gradient needs two colours plus an angle. With fewer items only the first colour is
        // used.
        if (colors.size >= 3) {
            drawable.colors = colors.dropLast(1).map { Color.parseColor(it) }.toIntArray()
            // Normalises the angle into 0..359, so -90 gives ((-90 % 360) + 360) % 360 = 270,
            // which is TOP_BOTTOM. A fractional angle is truncated first, so 45.9 becomes 45. Only
            // multiples of 45 map to their direction; any other angle, such as 30, falls back to
            // LEFT_RIGHT.
            drawable.orientation = when (((colors.last().toFloat().toInt() % 360) + 360) % 360) {
                45 -> GradientDrawable.Orientation.BL_TR
                90 -> GradientDrawable.Orientation.BOTTOM_TOP
                135 -> GradientDrawable.Orientation.BR_TL
                180 -> GradientDrawable.Orientation.RIGHT_LEFT
                225 -> GradientDrawable.Orientation.TR_BL
                270 -> GradientDrawable.Orientation.TOP_BOTTOM
                315 -> GradientDrawable.Orientation.TL_BR
                else -> GradientDrawable.Orientation.LEFT_RIGHT
            }
        } else {
            drawable.setColor(Color.parseColor(colors[0]))
        }
        // The second field holds the corners: one value for all of them, or four going clockwise
        // from top-left. GradientDrawable takes an x and a y radius per corner, so each value is
        // used twice. Any count other than 4 uses only the first value.
        if (parts.size > 1) {
            val radii = parts[1].split(",").map { it.toFloat() * density }
            if (radii.size == 4) {
                drawable.cornerRadii = floatArrayOf(radii[0], radii[0], radii[1], radii[1], radii[2], radii[2], radii[3], radii[3])
            } else {
                drawable.cornerRadius = radii[0]
            }
        }
        return drawable
    }

    /**
     * [normal] in every state but the one [select] names, where its shape shows instead.
     */
    fun createSelect(context: Context, view: View, normal: Drawable?, select: String): Drawable {
        // Without ';' the whole string is the shape, and the state defaults to "0", which is
        // selected.
        val shape = select.substringBeforeLast(";")
        val state = STATES[select.substringAfterLast(";", "0").toInt()]
        // A pressed state shows only on clickable views, so the view is made clickable here.
        if (state == android.R.attr.state_pressed) view.isClickable = true
        return StateListDrawable().apply {
            // Order matters: StateListDrawable uses the first entry that matches, so the specific
            // state must come before the empty catch-all set.
            addState(intArrayOf(state), if (shape.startsWith("m-")) {
                // For "m-<name>" the mipmap is looked up by name at run time, in the app's own
                // package.
                ContextCompat.getDrawable(context, context.resources.getIdentifier(shape.substring(2), "mipmap", context.packageName))
            } else createShape(context, shape))
            addState(intArrayOf(), normal)
        }
    }

    /**
     * Lets the screen's layouts name a shape in a view's android:tag: a view whose tag is a shape
     * string gets it as its background. Views are still created by AppCompat.
     */
    fun init(activity: Activity) {
        val inflater = activity.layoutInflater
        // A LayoutInflater accepts a factory only once, so an existing Factory2 makes this a
        // no-op. This must therefore run before anything else installs a factory, such as
        // AppCompatActivity's onCreate.
        if (inflater.factory2 != null) return
        LayoutInflaterCompat.setFactory2(inflater, object : LayoutInflater.Factory2 {
            override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet): View? {
                // Views are made by the AppCompat delegate. Other activities get null here, and
                // the inflater then creates the view itself.
                val view = (activity as? AppCompatActivity)?.delegate?.createView(parent, name, context, attrs)
                    ?: return null
                val tag = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "tag")
                // Only tags that look like specs are applied: those starting with '#' (colour,
                // corners or gradient) or with digits followed by "-#" (outline). The tag itself
                // still stays on the view.
                if (tag != null && (tag.startsWith("#") || Regex("^\\d+-#").containsMatchIn(tag))) {
                    view.background = createShape(context, tag)
                }
                return view
            }

            // The form without a parent delegates with a null parent.
            override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? =
                onCreateView(null, name, context, attrs)
        })
    }
}
