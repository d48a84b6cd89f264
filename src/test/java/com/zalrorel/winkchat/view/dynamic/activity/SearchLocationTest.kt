/*
 * Opens the location picker with the intent the publish screen builds, types a search term and
 * waits until the list's name rows include the not-found text. The nearby list is awaited first,
 * so the search starts on a screen that already shows its head row. The typed search then runs on
 * the main looper, which the last wait advances in 100 ms steps until the refusal is shown.
 */
package com.zalrorel.winkchat.view.dynamic.activity

import android.os.Looper
import android.view.View
import android.widget.EditText
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A place search on the publish screen's location picker: the map API refuses the app's key, and the screen says
 * nothing was found. */
@RunWith(RobolectricTestRunner::class)
class SearchLocationTest {
    @Test
    fun placeSearchRefusedByTheMapApiShowsNothingFound() {
        AppTestHost.logIn(AppTestHost.register("13800002161", "amy"))
        val app = RuntimeEnvironment.getApplication()
        // As the publish screen opens it.
        val intent = SearchLocationActivity.Builder().setDefaultCity("Beijing", "110105").setLocation(116.4, 39.9)
            .setShowFilterCity(false).setHeadItem(app.getString(R.string.Publish_NoShowLoction)).setIsDyamic(true).build(app)
        val search = Robolectric.buildActivity(SearchLocationActivity::class.java, intent).setup().get()
        // The head row is the Publish_NoShowLoction text passed to setHeadItem, so the list is not
        // empty even with no places found.
        AppTestHost.idleUntil("the nearby list keeps its head row") { AppTestHost.shown(search, R.id.name).isNotEmpty() }
        search.findViewById<View>(R.id.input_hint).performClick()
        search.findViewById<EditText>(R.id.input_key).setText("coffee")
        AppTestHost.idleUntil("the refusal shows as nothing found") {
            // Each check moves the main looper's clock 100 ms, so work posted with a delay after
            // typing gets to run between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            AppTestHost.shown(search, R.id.name).any { it.contains(app.getString(R.string.Nearby_SearchLocationNotFound)) }
        }
    }
}
