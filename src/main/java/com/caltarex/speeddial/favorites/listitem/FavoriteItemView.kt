/*
 * Draws one speed-dial tile by hand: a star placeholder or a loaded icon bitmap in a centred 50dp
 * square at the top, a centred title along the bottom, and an optional rounded border over the
 * square. show() binds a favorite and the shared paints, clears the old title and bitmap, starts
 * loading the icon with this view as the Picasso target, and asks for a layout. onLayout then
 * turns the pending title into a text Layout, which onDraw paints. When the bitmap arrives,
 * onBitmapLoaded drops the star so only the icon is drawn.
 */
package com.caltarex.speeddial.favorites.listitem

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.TextPaint
import android.view.View
import android.widget.FrameLayout
import com.caltarex.extensions.boringText
import com.caltarex.extensions.compatDrawRoundedRect
import com.caltarex.extensions.density
import com.caltarex.extensions.densityf
import com.caltarex.extensions.toggleVisible
import com.caltarex.extensions.visible
import com.caltarex.speeddial.R
import com.caltarex.speeddial.favorites.FavoriteEntity
import com.caltarex.speeddial.utils.RoundedCornersTransformation
import com.caltarex.views.SimpleImageButton
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

class FavoriteItemView(context: Context) : FrameLayout(context), Target {

    init {
        // FrameLayout skips onDraw by default, so without this nothing in onDraw would be painted.
        setWillNotDraw(false)
    }

    var deleteButton: SimpleImageButton? = null
    private var starIcon: Drawable? = null
    private var iconBitmap: Bitmap? = null
    private var titlePaint: TextPaint? = null
    private var titleLayout: Layout? = null
    private var pendingTitle: String? = null
    private var borderPaint: Paint? = null

    override fun onDraw(canvas: Canvas) {
        with(canvas) {
            save()

            val iconSize = density(50)
            // Left offset that centres the icon square: a 200px width at density 2 gives iconSize
            // 100 and padding 50, so the square spans x 50 to 150.
            val padding = (this@FavoriteItemView.width / 2 - iconSize / 2).toFloat()

            // The star is drawn only until a bitmap loads, because onBitmapLoaded clears it.
            if (starIcon != null) {
                with(starIcon!!) {
                    setBounds(padding.toInt(), 0, (this@FavoriteItemView.width - padding).toInt(), iconSize)
                    draw(canvas)
                }
            }

            iconBitmap?.also {
                canvas.drawBitmap(it, padding, 0f, null)
            }

            // Moves the origin so the title is centred horizontally and sits flush with the bottom
            // edge; the restore that follows undoes this before the border is drawn.
            titleLayout?.also { layout ->
                translate(
                    (this@FavoriteItemView.width / 2 - layout.width / 2).toFloat(),
                    (this@FavoriteItemView.height - layout.height).toFloat()
                )
                layout.draw(this)
            }

            restore()

            save()
            translate(0f, 0f)
            // The border is drawn last, over the icon, on the same square with a 3dp corner
            // radius.
            drawRoundedBorder(canvas, padding, iconSize)
            restore()
        }

        super.onDraw(canvas)
    }

    private fun drawRoundedBorder(canvas: Canvas, padding: Float, iconSize: Int) {
        borderPaint?.also {
            canvas.compatDrawRoundedRect(
                padding,
                0f,
                width - padding,
                iconSize.toFloat(),
                densityf(3),
                it
            )
        }
    }

    /**
     * Stays null until onLayout has built the title, and it is always null for the add-new button,
     * which gets no title.
     */
    fun getCurrentTitle(): CharSequence? {
        if (titleLayout == null) {
            return null
        }
        return titleLayout!!.text
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {

        deleteButton?.also {
            // The negative offsets push the delete button partly past the tile's top-left corner;
            // its size comes from its icon.
            it.layout(density(-12), density(-16), it.iconWidth(), it.iconHeight())
        }

        // The title is built only once a paint is set as well; clearing pendingTitle makes later
        // layout passes keep the built Layout instead of rebuilding it.
        pendingTitle?.also { title ->
            titlePaint?.also {
                titleLayout = boringText(title, it, this.density(50), alignment = Layout.Alignment.ALIGN_CENTER)
                pendingTitle = null
            }
        }
    }

    fun show(
        favoriteItem: FavoriteEntity,
        listItemTitlePaint: TextPaint,
        listItemRoundedBorder: Paint?,
        speedDialItemBackground: Drawable,
        listItemStarIcon: Drawable,
        listItemIconTransform: RoundedCornersTransformation
    ) {
        // Only the add-new tile carries this id; other tiles are reset to NO_ID so a reused view
        // does not keep it.
        if (favoriteItem.isAddNewFavoriteButton) {
            id = R.id.addFavoriteButton
        } else {
            id = View.NO_ID
        }

        titlePaint = listItemTitlePaint

        borderPaint = listItemRoundedBorder

        pendingTitle = if (favoriteItem.isAddNewFavoriteButton) {
            null
        } else {
            favoriteItem.title
        }

        // Clearing the old title and bitmap stops a reused view from showing the previous favorite
        // while the new icon loads.
        titleLayout = null
        starIcon = listItemStarIcon
        iconBitmap = null

        loadFavoriteIcon(context, favoriteItem.iconUrl, favoriteItem.remoteIconUrl, this, listItemIconTransform)
        // onLayout builds the new title, so a layout is asked for even when the bounds stay.
        requestLayout()
        invalidate()
        visible()
    }

    fun toggleDeleteIcon(isShow: Boolean) {
        deleteButton?.also { it.toggleVisible(isShow) }
    }

    /**
     * On failure the star placeholder stays in place.
     */
    override fun onBitmapFailed(errorDrawable: Drawable?) {}

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}

    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
        this.starIcon = null
        this.iconBitmap = bitmap
        invalidate()
    }

    override fun toString(): String {
        return "FavoriteItemView"
    }
}
