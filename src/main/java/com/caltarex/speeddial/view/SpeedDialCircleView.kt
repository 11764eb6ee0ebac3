/*
 * Shows a one-time overlay circle that fades in, plays an arrow animation and fades out again
 * after five seconds. show sets the shared flags and, at the end of its fade-in, starts
 * fadeArrows, which hands off to pulseArrows. pulseArrows reschedules itself until hide clears
 * isCircleShown, so each arrow step checks that flag first. wasShown is never reset, so each
 * instance can be shown at most once. Taps reach onCircleClickListener through a touch listener on
 * the background image.
 */
package com.caltarex.speeddial.view

import android.animation.ValueAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.caltarex.common.utils.UI
import com.caltarex.extensions.density
import com.caltarex.extensions.densityf
import com.caltarex.extensions.gone
import com.caltarex.extensions.visible
import com.caltarex.loggers.log
import com.caltarex.speeddial.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SpeedDialCircleView(context: Context) : FrameLayout(context) {

    /**
     * Set on the first show and never cleared, so later show calls return early.
     */
    private var wasShown = false
    /**
     * True between show and hide; once it is false, the arrow loops stop on their next run.
     */
    private var isCircleShown = false

    var onCircleClickListener: View.OnClickListener? = null
        set(value) {
            field = value

            // Fires on ACTION_DOWN rather than on a full click, and returning true consumes every
            // touch on the background image. The property is read when the event arrives, so
            // setting it to null later silences the callback.
            findViewById<ImageView>(R.id.speed_dial_circle_background_image_view).setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    onCircleClickListener?.onClick(this@SpeedDialCircleView)
                }
                true
            }
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_speed_dial_circle, this, true)
        gone()
        // Starts transparent so that the fade to 1 in show is visible.
        alpha = 0f
    }

    fun fadeArrows() {
        if (!isCircleShown) {
            return
        }
        val arrow1ImageView = findViewById<ImageView>(R.id.speed_dial_circle_arrow_1_image_view)
        val arrow2ImageView = findViewById<ImageView>(R.id.speed_dial_circle_arrow_2_image_view)

        val viewsToAnimate = listOf(arrow1ImageView, arrow2ImageView)
        val translationY = context.densityf(4)

        viewsToAnimate.forEach {
            with(it) {
                animate().translationY(translationY).setDuration(500).setStartDelay(0).start()
            }
        }

        // Runs from 1 to 2, so the rise branch never matches. The arrows keep their alpha for the
        // first 250 ms and fade in the last 250 ms; for example, value 1.75 gives 1 - 0.5 = 0.5.
        val animator1 = ValueAnimator.ofFloat(1f, 2f)
            .setDuration(500)
        animator1.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as? Float ?: return@addUpdateListener
            when {
                value <= 0.5f -> {
                    arrow1ImageView.alpha = value * 2 //rise
                }
                value >= 1.5f -> {
                    arrow1ImageView.alpha = 1f - ((value - 1.5f) * 2) //descend
                }
            }
        }
        animator1.start()

        val animator2 = ValueAnimator.ofFloat(1f, 2f)
            .setDuration(500)
        // The 50 ms delay staggers the second arrow behind the first.
        animator2.setStartDelay(50)
        animator2.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as? Float ?: return@addUpdateListener
            when {
                value <= 0.5f -> {
                    arrow2ImageView.alpha = value * 2 //rise
                }
                value >= 1.5f -> {
                    arrow2ImageView.alpha = 1f - ((value - 1.5f) * 2) //descend
                }
            }
        }
        animator2.start()

        // Starts the repeating pulse 40 ms after this 500 ms pass ends.
        postDelayed({
            pulseArrows()
        }, 540L)
    }

    fun pulseArrows() {
        if (!isCircleShown) {
            return
        }
        val arrow1ImageView = findViewById<ImageView>(R.id.speed_dial_circle_arrow_1_image_view)
        val arrow2ImageView = findViewById<ImageView>(R.id.speed_dial_circle_arrow_2_image_view)

        val viewsToAnimate = listOf(arrow1ImageView, arrow2ImageView)
        val translationY = context.densityf(4)

        viewsToAnimate.forEach {
            with(it) {
                // Resets each arrow to 4 dp above its place and invisible, so every pulse slides
                // down 8 dp from the same start.
                this.translationY = -translationY
                alpha = 0f
                animate().translationY(translationY).setDuration(1000).setStartDelay(0).start()
            }
        }

        // Over 1000 ms, the values 0 to 2 give a 250 ms fade-in (value 0.25 gives alpha 0.5), a
        // 500 ms hold at the last alpha set, and a 250 ms fade-out.
        val animator1 = ValueAnimator.ofFloat(0f, 2f)
            .setDuration(1000)
        animator1.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as? Float ?: return@addUpdateListener
            when {
                value <= 0.5f -> {
                    arrow1ImageView.alpha = value * 2 //rise
                }
                value >= 1.5f -> {
                    arrow1ImageView.alpha = 1f - ((value - 1.5f) * 2) //descend
                }
            }
        }
        animator1.start()

        val animator2 = ValueAnimator.ofFloat(0f, 2f)
            .setDuration(1000)
        animator2.setStartDelay(50)
        animator2.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as? Float ?: return@addUpdateListener
            when {
                value <= 0.5f -> {
                    arrow2ImageView.alpha = value * 2 //rise
                }
                value >= 1.5f -> {
                    arrow2ImageView.alpha = 1f - ((value - 1.5f) * 2) //descend
                }
            }
        }
        animator2.start()

        // Reschedules itself 1020 ms later, after the staggered second arrow has finished, for as
        // long as the circle is shown.
        postDelayed({
            pulseArrows()
        }, 1000 + 20L)
    }

    fun hide() {
        if (!isCircleShown) {
            return
        }
        isCircleShown = false

        // Waits for the 500 ms fade before calling gone(), so the view stays laid out while it
        // fades.
        GlobalScope.launch(UI) {
            animate().alpha(0f).setDuration(500).start()
            delay(500)
            gone()
        }
    }

    fun show() {
        log("Show circle view called, isCircleShown = $isCircleShown, isWasShown = $wasShown")
        if (isCircleShown || wasShown) {
            return
        }
        wasShown = true
        isCircleShown = true

        visible()
        animate().alpha(1f).setDuration(500).withEndAction {
            fadeArrows()
        }.start()

        // Hides automatically five seconds after showing; hide returns early if it has already
        // run.
        postDelayed({
            hide()
        }, 5000)
    }
}
