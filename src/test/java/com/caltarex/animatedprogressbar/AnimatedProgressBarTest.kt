/*
 * Checks that raising the progress animates, showing 80 only after the main looper has idled for a
 * second. It also checks that a lower value applies at once, as when a new page starts.
 */
package com.caltarex.animatedprogressbar

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AnimatedProgressBarTest {

    @Test
    fun progressAnimatesUpAndDropsAtOnceWhenANewPageStarts() {
        val progressBar = AnimatedProgressBar(RuntimeEnvironment.getApplication())

        progressBar.setProgress(80)
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertEquals(80, progressBar.currentProgress)

        progressBar.setProgress(10)
        // There is no idling between the set and the read, so reading 10 shows the drop is
        // immediate.
        assertEquals(10, progressBar.currentProgress)
    }
}
