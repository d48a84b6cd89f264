/*
 * Checks the view, drawable, list and fragment extensions: the throttled click listener, the shape
 * spec parsed by setBackgroundEx, the state image set by setSrcSelect, the list helpers and
 * ResultCallbackFragment. Views are built on the Robolectric application context. Click intervals
 * are measured on the main looper's clock, which the tests move forward with idleFor. Sizes in a
 * shape spec are given in dp, so expected pixel values are the spec numbers multiplied by the
 * display density, which is read once into density.
 */
package com.zalrorel.winkchat.utils.extend

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.zalrorel.winkchat.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ExtendRulesTest {
    private val context = RuntimeEnvironment.getApplication()
    private val density = context.resources.displayMetrics.density

    @Test
    fun clicksWithinTheIntervalAreDropped() {
        var clicks = 0
        val view = View(context)
        // The first click counts. The second, at the same instant, falls inside the 500 ms window.
        // At 499 ms a click is still dropped, and at exactly 500 ms it passes.
        val listener = view.click(500) { clicks++ }
        view.performClick()
        view.performClick()
        assertEquals(1, clicks)
        shadowOf(Looper.getMainLooper()).idleFor(499, TimeUnit.MILLISECONDS)
        view.performClick()
        assertEquals(1, clicks)
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS)
        view.performClick()
        assertEquals(2, clicks)
        // A click that comes without its view is reported, and still reaches the listener.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS)
        // After another full interval, a null view is passed straight to onClick and the count
        // still rises.
        listener.onClick(null)
        assertEquals(3, clicks)

        // The form with a view and two times hands the click to onPreventRepeatedClick.
        view.setOnClickListener(object : OnPreventRepeatedClickListener(view, 500, 500) {
            override fun onPreventRepeatedClick(v: View) {
                clicks++
            }
        })
        view.performClick()
        assertEquals(4, clicks)
    }

    /**
     * The spec is applied as the view background and then cast, so every spec used here must
     * produce a GradientDrawable.
     */
    private fun shape(spec: String): GradientDrawable = View(context).apply { setBackgroundEx(spec) }.background as GradientDrawable

    @Test
    fun shapeSpecs() {
        // A colour and one number give a solid fill with that many dp as the corner radius.
        val solid = shape("#FE6284-4")
        assertEquals(Color.parseColor("#FE6284"), shadowOf(solid).lastSetColor)
        assertEquals(4 * density, solid.cornerRadius, 0.01f)

        // Comma-separated colours, then an angle and a radius. Angle 0 gives left to right, and
        // angle 270 gives top to bottom, as the line below checks.
        val gradient = shape("#FFD8A1,#F3BD72,0-20")
        assertArrayEquals(intArrayOf(Color.parseColor("#FFD8A1"), Color.parseColor("#F3BD72")), gradient.colors)
        assertEquals(GradientDrawable.Orientation.LEFT_RIGHT, gradient.orientation)
        assertEquals(20 * density, gradient.cornerRadius, 0.01f)
        assertEquals(GradientDrawable.Orientation.TOP_BOTTOM, shape("#00FFFFFF,#FFFFFF,270-0").orientation)

        // The parts are a leading number, the stroke colour, the stroke width in dp and the
        // radius. With no fifth part the fill is transparent. The stroke width becomes (dp *
        // density + 0.5) truncated, so 1 dp at density 1 gives 1 px.
        val outline = shape("1-#F4C079-1-20")
        assertEquals(Color.parseColor("#F4C079"), shadowOf(outline).strokeColor)
        assertEquals((density + 0.5f).toInt(), shadowOf(outline).strokeWidth)
        assertEquals(Color.TRANSPARENT, shadowOf(outline).lastSetColor)

        // A fifth colour fills the shape. 1.5 dp at density 1 becomes 1.5 + 0.5 = 2.0, which
        // truncates to 2 px.
        val filledOutline = shape("3-#FCBE27-1.5-4-#F7F7F7")
        assertEquals((1.5f * density + 0.5f).toInt(), shadowOf(filledOutline).strokeWidth)
        assertEquals(Color.parseColor("#F7F7F7"), shadowOf(filledOutline).lastSetColor)
        assertEquals(4 * density, filledOutline.cornerRadius, 0.01f)

        // Four radii go to the top-left, top-right, bottom-right and bottom-left corners.
        val top = 10 * density
        // cornerRadii holds an x and y pair per corner, so the two top corners give four 10 dp
        // values and the bottom corners four zeros.
        assertArrayEquals(floatArrayOf(top, top, top, top, 0f, 0f, 0f, 0f), shape("#ffffff-10,10,0,0").cornerRadii, 0.01f)

        // A stroke spec that stops after its colour, with no width or radius, is rejected with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { shape("1-#F4C079") }
    }

    @Test
    fun srcSelectShowsTheMipmapInItsState() {
        val iv = ImageView(context)
        iv.setImageResource(R.mipmap.icon_emoji)
        // The part after "m-" names a mipmap, and the part after the semicolon picks the state it
        // shows in. Here that is the pressed state, as the next assertions show. The image set
        // beforehand stays as the default.
        iv.setSrcSelect("m-icon_enmoji_c;3")
        assertEquals(R.mipmap.icon_emoji, shadowOf(iv.drawable.current).createdFromResId)
        iv.isPressed = true
        assertEquals(R.mipmap.icon_enmoji_c, shadowOf(iv.drawable.current).createdFromResId)
    }

    @Test
    fun listRules() {
        val list = mutableListOf("a", "b", "c")
        // The element at 0 moves to index 2 and the others shift left, so a, b, c becomes b, c, a.
        list.insertMoveAt(0, 2)
        assertEquals(listOf("b", "c", "a"), list)
        // "c" is already present, so nothing changes. "d" is new and is inserted at 0. The null is
        // ignored.
        list.addNotRepeatAt("c", 0)
        list.addNotRepeatAt("d", 0)
        list.addNotRepeat(null)
        assertEquals(listOf("d", "b", "c", "a"), list)
        // addAllNotNull adds "e" and skips null. addAllNotRepeat skips "a", which is already
        // present, and null, then appends "f".
        list.addAllNotNull(listOf("e", null))
        list.addAllNotRepeat(listOf("a", "f", null))
        assertEquals(listOf("d", "b", "c", "a", "e", "f"), list)
        // The range runs from the receiver up to the list size, exclusive. Six elements give 1
        // until 6.
        assertEquals(1 until 6, 1.toListSize(list))
        assertEquals(0, (null as List<String>?).nullSize())
    }

    @Test
    fun resultCallbackHandsOnOnlyAnOkResult() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val results = mutableListOf<Intent>()
        // Each call commits a fresh ResultCallbackFragment, which starts the given intent for a
        // result once it is added.
        fun ask() {
            activity.supportFragmentManager.beginTransaction()
                .add(ResultCallbackFragment().setCallbackAndIntent({ results.add(it) }, Intent(activity, Activity::class.java), true), "r")
                .commitNow()
        }
        ask()
        val cancelled = shadowOf(activity).nextStartedActivityForResult
        // A cancelled result never reaches the callback, so the list stays empty.
        shadowOf(activity).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null)
        assertEquals(0, results.size)
        ask()
        val ok = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(ok.intent, Activity.RESULT_OK, Intent().putExtra("id", 7))
        assertEquals(7, results.single().getIntExtra("id", 0))
        // Once the looper runs, no fragment remains, including the one from the cancelled request.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, activity.supportFragmentManager.fragments.size)
    }
}
