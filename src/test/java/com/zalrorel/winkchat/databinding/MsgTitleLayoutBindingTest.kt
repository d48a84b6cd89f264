package com.zalrorel.winkchat.databinding

import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.Presenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MsgTitleLayoutBindingTest {
    @Test
    fun titleBarFindsItsViewsAndSendsTheirClicksToThePresenterOnceBound() {
        val root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.msg_title_layout, null)
        val binding = MsgTitleLayoutBindingImpl(null, root)
        assertEquals(root.findViewById<View>(R.id.navi_back), binding.naviBack)
        assertEquals(root.findViewById<View>(R.id.title), binding.title)
        assertEquals(root.findViewById<View>(R.id.tvFriend), binding.tvFriend)
        assertNull("bound views give their tags back", binding.title.tag)

        val clicked = mutableListOf<View>()
        binding.presenter = Presenter { clicked += it }
        assertTrue(binding.hasPendingBindings())
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(binding.hasPendingBindings())
        binding.naviBack.performClick()
        binding.rightContent.performClick()
        assertEquals(listOf<View>(binding.naviBack, binding.rightContent), clicked)
    }
}
