package com.caltarex.browser.lite.presentation.settings

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.caltarex.browser.lite.di.provideFeedCountryChangedSubjectProvider
import com.caltarex.browser.lite.settings.SettingsSingleton
import com.caltarex.news.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NewsCountrySettingsFragmentTest {

    private fun RecyclerView.row(name: String): View? {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 480, 4000)
            (0 until childCount).map { getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.country_name).text == name }?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    private fun countriesScreen(): RecyclerView {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, NewsCountrySettingsFragment()).commitNow()
        return activity.findViewById(R.id.feed_countries_screen_view)
    }

    @Test
    fun theChosenCountryIsStoredAnnouncedAndChecked() {
        val settings = SettingsSingleton.get().apply { newsCountryCode = "us" }
        val changes = provideFeedCountryChangedSubjectProvider().provideFeedCountryChangedRelay().test()
        val list = countriesScreen()
        assertEquals(View.VISIBLE, list.row("United States")!!.findViewById<View>(R.id.selected_image_view).visibility)

        list.row("None")!!.performClick()
        assertEquals("none", settings.newsCountryCode)
        changes.assertValueCount(1)

        assertEquals(View.VISIBLE, countriesScreen().row("None")!!.findViewById<View>(R.id.selected_image_view).visibility)
    }
}
