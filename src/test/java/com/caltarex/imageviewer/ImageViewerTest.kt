/*
 * Opens the image viewer in a bare activity, the way the app navigates to it, then drives its
 * ViewPager with fake drags and the slide-show button while advancing the main looper's clock. The
 * helper properties read the pager, the toolbar title and the window's keep-screen-on flag fresh
 * on each use. This matters because the viewer fragment is assigned only inside openViewer. Each
 * interaction is followed by idling the main looper, so posted work and timers run before the
 * assertions.
 */
package com.caltarex.imageviewer

import android.os.Looper
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.stfalcon.imageviewer.StfalconImageViewer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ImageViewerTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private lateinit var viewer: Fragment

    /**
     * The pager is taken as the container's first child and cast, so a different first child
     * surfaces as a cast failure.
     */
    private val pager get() = viewer.requireView().findViewById<FrameLayout>(R.id.image_viewer_container).getChildAt(0) as ViewPager
    private val title get() = viewer.requireView().findViewById<TextView>(R.id.toolbar_title).text.toString()
    /**
     * Infix and binds tighter than !=, so the flags are masked first and the result is then
     * compared with zero.
     */
    private val keepsScreenOn get() = activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0

    /** Three downloaded pictures opened at the second, the way the app navigates to the viewer. */
    private fun openViewer() {
        // Empty files are enough: the tests check paging and titles, not the pictures.
        val images = (1..3).map { File(activity.cacheDir, "picture$it.png").apply { writeBytes(ByteArray(0)) }.path }.toTypedArray()
        // Start index 1 is the second image, so the title starts at 2 of 3.
        val args = ImageViewerFragmentArgs(SourceType.DOWNLOADS, 1, images, activity.cacheDir.path, activity.filesDir.path)
        val root = ImageViewerRootFragment().apply { arguments = args.toBundle() }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, root).commitNow()
        // Idling lets the nav host inside the root fragment create its start fragment, which the
        // next line then looks up.
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails unless the nav host holds exactly one fragment.
        viewer = root.childFragmentManager.findFragmentById(R.id.image_viewer_nav_host)!!.childFragmentManager.fragments.single()
    }

    private fun swipeToNext() {
        pager.beginFakeDrag()
        // Moves left by 60% of the pager width, past half a page, so the release settles on the
        // next page, as the assertions expect.
        pager.fakeDragBy(-pager.width * 0.6f)
        pager.endFakeDrag()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theGivenImagesAreShownFromTheChosenOneAndASwipeGoesToTheNext() {
        openViewer()
        assertEquals(3, pager.adapter!!.count)
        assertEquals("2 of 3", title)

        swipeToNext()
        assertEquals(2, pager.currentItem)
        assertEquals("3 of 3", title)
    }

    @Test
    fun theSlideShowAdvancesKeepingTheScreenOnUntilASwipe() {
        openViewer()
        viewer.requireView().findViewById<android.view.View>(R.id.slide_show_toggle_button).performClick()
        // One slide-show interval of virtual time moves the show from image 2 to image 3, and the
        // screen is kept on while it runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StfalconImageViewer.SLIDE_SHOW_INTERVAL_MS))
        assertEquals("3 of 3", title)
        assertEquals(true, keepsScreenOn)

        // A second interval wraps from the last image back to the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StfalconImageViewer.SLIDE_SHOW_INTERVAL_MS))
        assertEquals("1 of 3", title)

        // A manual swipe stops the show: after another full interval the title stays on the
        // swiped-to image, and the keep-screen-on flag is cleared.
        swipeToNext()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StfalconImageViewer.SLIDE_SHOW_INTERVAL_MS))
        assertEquals("2 of 3", title)
        assertEquals(false, keepsScreenOn)
    }
}
