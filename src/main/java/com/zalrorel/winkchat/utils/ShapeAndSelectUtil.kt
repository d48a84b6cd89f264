package com.zalrorel.winkchat.utils

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.LayoutInflaterCompat
import com.zalrorel.winkchat.utils.extend.selectorOf
import com.zalrorel.winkchat.utils.extend.shapeOf

/**
 * Backgrounds from short strings instead of drawable files, in the forms of utils.extend's
 * shapeOf and selectorOf: "#FE6284-4", "#ffffff-20,20,0,0", "#FF6A96,#FF3D5B,0-10",
 * "1-#FE708B-2-6"; a selector is "<shape or m-mipmap>;<state>", state 0 selected, 1 checked,
 * 2 focused or 3 pressed.
 */
object ShapeAndSelectUtil {
    fun createShape(context: Context, shape: String): Drawable = context.shapeOf(shape)

    /**
     * [normal] in every state but the one [select] names.
     */
    fun createSelect(context: Context, view: View, normal: Drawable?, select: String): Drawable {
        if (select.endsWith(";3")) view.isClickable = true
        return context.selectorOf(normal, select)
    }

    /**
     * Lets the screen's layouts name a shape in a view's android:tag: a view whose tag is a shape
     * string gets it as its background. Views are still created by AppCompat.
     */
    fun init(activity: Activity) {
        val inflater = activity.layoutInflater
        if (inflater.factory2 != null) return
        LayoutInflaterCompat.setFactory2(inflater, object : LayoutInflater.Factory2 {
            override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet): View? {
                val view = (activity as? AppCompatActivity)?.delegate?.createView(parent, name, context, attrs)
                    ?: return null
                val tag = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "tag")
                if (tag != null && (tag.startsWith("#") || tag.startsWith("1-#"))) {
                    view.background = createShape(context, tag)
                }
                return view
            }

            override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? =
                onCreateView(null, name, context, attrs)
        })
    }
}
