/*
 * A frame layout showing one tile: setting a tile hides the card, toggles the close button, loads
 * the image with rounded corners and fades the card in once the image arrives. Taps on the image
 * and on the close button are ignored until that fade has fully finished. Accepted taps are
 * throttled and passed, with the current tile, to the listener. Click subscriptions are made on
 * attach and cleared on detach, so a reattached view subscribes afresh.
 */
package com.caltarex.speeddial.headerview.tiles

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.caltarex.common.extensions.addTo
import com.caltarex.common.utils.glide.RoundedCornersTransformation
import com.caltarex.extensions.toggleVisible
import com.caltarex.speeddial.R
import com.caltarex.speeddial.headerview.tiles.models.Tile
import com.caltarex.speeddial.headerview.tiles.models.TileType
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.fragment_speed_dial_tile.view.*
import java.util.concurrent.TimeUnit

class TileView(context: Context, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet) {

    /**
     * Holds the click subscriptions; it is cleared, not disposed, on detach so that
     * onAttachedToWindow can add new ones to it later.
     */
    private val disposables = CompositeDisposable()
    var tileClickListener: TileClickListener? = null
    var tile: Tile? = null
        set(value) {
            field = value
            // Resets the card to transparent so both click filters reject taps until the new image
            // has loaded and the fade-in reaches exactly 1.
            card_view.alpha = 0f
            value?.run {
                close_tile_button.toggleVisible(value.closable)
                Glide.with(context).load(value.img)
                    .apply(RequestOptions().transform(RoundedCornersTransformation.initializeOrGet(context))
                        .dontAnimate())
                    .listener(object : RequestListener<Drawable> {
                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            card_view.animate()
                                .alpha(1f)
                                .setDuration(500)
                                .start()
                            // Returning false lets Glide still set the drawable into
                            // tile_image_view.
                            return false
                        }

                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            // On failure the card stays at alpha 0, so its taps stay filtered out.
                            return false
                        }
                    })
                    .into(tile_image_view)

                when (value.typeOfTile) {
                    TileType.INFO -> tile_type.setImageResource(R.drawable.ic_speed_dial_tile_type_info)
                    TileType.AD -> tile_type.setImageResource(R.drawable.ic_speed_dial_tile_type_ad)
                }
            }
        }

    init {
        clipToPadding = false
        clipChildren = false

        View.inflate(context, R.layout.fragment_speed_dial_tile, this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Only a fully faded-in card counts; throttleFirst then passes the first tap in each 500
        // ms window, so a quick double tap reports once.
        RxView.clicks(tile_image_view).filter { card_view.alpha == 1f }
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .subscribe {
                tile?.let {
                    tileClickListener?.onTileClicked(it)
                }
            }
            .addTo(disposables)

        RxView.clicks(close_tile_button).filter { card_view.alpha == 1f }
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .subscribe {
                tile?.let {
                    tileClickListener?.onCloseTileClicked(it)
                }
            }
            .addTo(disposables)

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        disposables.clear()
    }

}
