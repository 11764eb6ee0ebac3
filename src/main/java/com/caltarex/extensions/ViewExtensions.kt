/*
 * Extension functions on View, ViewGroup, EditText, RecyclerView and ProgressBar for visibility,
 * margins, child management, keyboard handling, backgrounds and unit conversion. Many are thin
 * wrappers that pass through to Context extensions such as density, dimen, color and string. The
 * safeHandler property is shared by disableHardwareAcceleration and toggleVisibleWithAnimation to
 * post work. That work goes to the view's own handler, or to a new Handler when the view has none.
 * Nullable receivers on the visibility helpers let callers pass views that may not exist without
 * checking.
 */
package com.caltarex.extensions

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.FloatRange
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import org.caltarex.extensions.R

/**
 * Does nothing if the child already belongs to this group. Otherwise it first detaches the child
 * from any other parent, because addView rejects a view that still has a parent. An index of -1
 * appends at the end. The params are FrameLayout.LayoutParams whatever the receiver's type.
 */
@JvmOverloads
fun ViewGroup.addViewWithFrameLayout(child: View, index: Int = -1, width: Int = FrameLayout.LayoutParams.MATCH_PARENT, height: Int = FrameLayout.LayoutParams.MATCH_PARENT) {
    if (child.parent === this) return

    if (child.parent != null) {
        child.removeFromSuperview()
    }

    if (index == -1) {
        addView(child, FrameLayout.LayoutParams(width, height))
    } else {
        addView(child, index, FrameLayout.LayoutParams(width, height))
    }
}

/**
 * A negative value means leave that margin unchanged. The call returns silently when the layout
 * params are null or not MarginLayoutParams.
 */
fun View.applyMargins(topMargin: Int = -1, marginEnd: Int = -1, bottomMargin: Int = -1, marginStart: Int = -1) {
    val margins = layoutParams as? ViewGroup.MarginLayoutParams ?: return

    if (topMargin >= 0) margins.topMargin = topMargin
    if (marginEnd >= 0) margins.setMarginEnd(marginEnd)
    if (bottomMargin >= 0) margins.bottomMargin = bottomMargin
    if (marginStart >= 0) margins.setMarginStart(marginStart)
}

/**
 * Values are truncated by toInt, so 12.9f becomes a 12 px margin.
 */
fun View.applyMargins(topMargin: Float = -1f, marginEnd: Float = -1f, bottomMargin: Float = -1f, marginStart: Float = -1f) {
    val margins = layoutParams as? ViewGroup.MarginLayoutParams ?: return

    if (topMargin >= 0) margins.topMargin = topMargin.toInt()
    if (marginEnd >= 0) margins.setMarginEnd(marginEnd.toInt())
    if (bottomMargin >= 0) margins.bottomMargin = bottomMargin.toInt()
    if (marginStart >= 0) margins.setMarginStart(marginStart.toInt())
}

fun View.applyRippleDrawableEffectCompat(
    @ColorInt color: Int = Color.parseColor("#f0f0f0"),
    @FloatRange(from = 0.0) cornerRadii: Float = densityf(4)
) {
    // Below Lollipop the existing background is left untouched.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return

    val stateList = ColorStateList.valueOf(color)
    // Eight radii, an x and a y for each of the four corners.
    val roundedCorners = floatArrayOf(cornerRadii, cornerRadii, cornerRadii, cornerRadii, cornerRadii, cornerRadii, cornerRadii, cornerRadii)
    val shape = ShapeDrawable(RoundRectShape(roundedCorners, null, null))
    shape.paint.color = Color.WHITE

    // The white shape is the mask, so the ripple is clipped to the rounded rectangle. The content
    // layer is null, so nothing is drawn while the view is at rest.
    background = RippleDrawable(stateList, null, shape)
}

inline fun <reified T : View> ViewGroup.attachChild(@LayoutRes layout: Int): T {
    // Inflating with attachToRoot false builds layout params for this parent without adding the
    // view. It is then added once by addView.
    val view = LayoutInflater.from(context).inflate(layout, this, false)
    addView(view)
    return view as T
}

fun View.cancelAnimator() {
    clearAnimation()
    // The listener is removed before cancel so an existing cancel or end callback does not run.
    animate().setListener(null).cancel()
}

fun ViewGroup.children(): List<View> {
    // Returns a snapshot, so later adds or removes do not change the returned list.
    return ArrayList<View>().also { children ->
        for (i in 0 until childCount) {
            children.add(getChildAt(i))
        }
    }
}

fun View?.closeKeyboard() {
    try {
        // Acts only when the view's context is an Activity; any exception is swallowed.
        this?.context.let { safeContext ->
            (safeContext as? Activity)?.closeSoftKeyboard()
        }
    } catch (ignored: Exception) {}
}

fun View.color(@ColorRes color: Int): Int {
    return context.color(color)
}

fun debouncedClickListener(interval: Long = 1000, vararg views: View, block: (id: Int) -> Unit) {
    // One listener instance is shared by all the views, so a click on any of them blocks clicks on
    // the others for the interval.
    val safeListener = object : View.OnClickListener {
        private var lastClickTime = 0L

        override fun onClick(view: View) {
            val previousValue = lastClickTime
            // The time is updated even for ignored clicks. With interval 1000, clicks at 5000,
            // 5600 and 6400 ms run only the first, since each later gap (600, 800) is measured
            // from the previous click.
            lastClickTime = System.currentTimeMillis()

            // Clicks that follow the previous one within the interval are ignored
            val isClickAllowed = lastClickTime - previousValue > interval
            if (isClickAllowed) {
                block.invoke(view.id)
            }
        }
    }
    views.forEach {
        it.setOnClickListener(safeListener)
    }
}

fun View.density(value: Int): Int {
    return context.applicationContext.density(value)
}

fun View.densityf(value: Int): Float {
    return context.densityf(value)
}

fun View.dimen(dimen: Int): Int {
    return context.applicationContext.dimen(dimen)
}

fun View.disableHardwareAcceleration() {
    // Posted rather than applied at once, so the layer type changes when the handler's looper runs
    // the runnable.
    Runnable {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }.also {
        safeHandler.post(it)
    }
}

fun View.displayHeight(): Int {
    return context.applicationContext.displayHeight()
}

fun View.displayWidth(): Int {
    return context.applicationContext.displayWidth()
}

fun View.elevation(value: Int) {
    ViewCompat.setElevation(this, density(value).toFloat())
}

fun View?.enable(isEnable: Boolean?) {
    // A null flag disables the view.
    this?.isEnabled = isEnable ?: false
}

fun ViewGroup.firstChild(): View? {
    return if (childCount == 0) null else getChildAt(0)
}

fun ViewGroup.forEach(action: (View) -> Unit) {
    for (index in 0 until childCount) {
        action.invoke(getChildAt(index))
    }
}

fun ViewGroup.forEachReversed(action: (View) -> Unit) {
    for (index in childCount - 1 downTo 0) {
        action.invoke(getChildAt(index))
    }
}

fun View.getDrawableFromView(): Bitmap? {
    return runCatching {
        // Sized from the current width and height. Before layout these are 0, createBitmap throws,
        // and null is returned.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
            Canvas(this).also(::draw)
        }
    }.getOrElse {
        it.printStackTrace()
        null
    }
}

fun View.getFrame(): Rect {
    val safePoint = run {
        val safePoint = IntArray(2)
        getLocationOnScreen(safePoint)
        safePoint
    }

    // Screen coordinates: a view at (40, 100) sized 200x50 gives Rect(40, 100, 240, 150).
    return Rect(safePoint[0], safePoint[1], safePoint[0] + width, safePoint[1] + height)
}

val View.safeHandler: Handler
    get() = this.handler ?: Handler()

fun View?.gone() {
    if (this != null && !isGone()) {
        visibility = View.GONE
    }
}

fun RecyclerView.hideKeyboardOnScroll() {
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Only a downward scroll of more than 10 px in one callback closes the keyboard; small
            // or upward scrolls keep it open.
            if (dy > 10) closeKeyboard()
        }
    })
}

fun View?.invisible() {
    if (this != null && visibility != View.INVISIBLE) {
        visibility = View.INVISIBLE
    }
}

fun ViewGroup.isEmpty(): Boolean {
    return childCount == 0
}

fun View?.isGone(): Boolean {
    return this?.visibility == View.GONE
}

fun View.isPortrait(): Boolean {
    return context.applicationContext.isPortrait
}

fun View.isRTL(supplier: () -> Unit) {
    // The supplier runs only for right-to-left layout direction.
    if (isRtl()) {
        supplier()
    }
}

fun View.isRtl(): Boolean {
    return ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL
}

fun View?.isVisible(): Boolean {
    return this?.visibility == View.VISIBLE
}

fun ViewGroup.lastChild(): View? {
    return if (childCount == 0) null else getChildAt(childCount - 1)
}

fun View.measureUnspecified() {
    // Lets the view report its desired size with no parent limit; read the result from
    // measuredWidth and measuredHeight.
    measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
}

fun EditText.onImeAction(action: () -> Unit) {
    setOnEditorActionListener { _, actionId, event ->
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
            actionId == EditorInfo.IME_ACTION_DONE ||
            actionId == EditorInfo.IME_ACTION_NEXT ||
            actionId == EditorInfo.IME_ACTION_SEND ||
            actionId == EditorInfo.IME_ACTION_GO ||
            (event?.keyCode == KeyEvent.KEYCODE_ENTER)

        ) action()
        // Returns true for every editor action, so actions outside the list above are consumed as
        // well.
        true
    }
}

fun ViewGroup.removeChild(@IdRes id: Int): Boolean {
    // findViewById searches the whole subtree, so a match may be a nested descendant that is
    // removed from its own parent.
    findViewById<View>(id)?.let { child ->
        child.removeFromSuperview()
        return true
    }
    return false
}

fun ViewGroup.removeFirst() {
    if (childCount == 0) return
    removeViewAt(0)
}

fun View?.removeFromSuperview() {
    if (this != null && parent != null) {
        (parent as ViewGroup).removeView(this)
    }
}

fun View.selectableItemBackground() {
    val outValue = intArrayOf(R.attr.selectableItemBackground)
    val typedArray = context.obtainStyledAttributes(outValue)
    // If the attribute does not resolve, the default 0 clears the background.
    setBackgroundResource(typedArray.getResourceId(0, 0))
    // The TypedArray is recycled only after the resource id has been read from it.
    typedArray.recycle()
}

fun View?.setColorAsBackground(@ColorRes color: Int) {
    if (this != null) {
        setBackgroundColor(ContextCompat.getColor(context, color))
    }
}

fun EditText.showKeyboard() {
    val handler = Handler(Looper.getMainLooper())
    // Delayed by 100 ms on the main looper. Focus is not requested here, so the view should
    // already have focus.
    handler.postDelayed({
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }, 100)
}

fun View.string(value: Int): String {
    return context.string(value)
}

fun ProgressBar.tint(@ColorInt color: Int) {
    // SRC_IN keeps the drawable's alpha and replaces its colours; nothing happens when there is no
    // indeterminate drawable.
    indeterminateDrawable?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
}

fun View?.toggleInvisible(isVisible: Boolean) {
    // Hides with INVISIBLE, which keeps the view's space in the layout, unlike toggleVisible.
    this?.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
}

fun View?.toggleVisible(isVisible: Boolean) {
    this?.visibility = if (isVisible) View.VISIBLE else View.GONE
}

fun View?.toggleVisibleWithAnimation(toVisible: Boolean, duration: Long = 200) {
    if (this == null) return
    val visible = this.visibility == View.VISIBLE
    when {
        // Already fully shown, or hiding a view that is INVISIBLE or GONE, needs no animation.
        toVisible && visible && this.alpha == 1f -> return
        !toVisible && !visible -> return
        toVisible -> {
            // Showing always restarts from alpha 0, so a view left at alpha 0.5 fades in again
            // from transparent.
            alpha = 0f
            visibility = View.VISIBLE
            animate().alpha(1f).setDuration(duration).start()
        }
        else -> safeHandler.post {
            // The fade-out is posted and ends with the view set to GONE.
            animate().alpha(0f).setDuration(duration)
                    .withEndAction { visibility = View.GONE }
                    .start()
        }
    }
}

fun View?.visible() {
    if (this != null && !isVisible()) {
        visibility = View.VISIBLE
    }
}
