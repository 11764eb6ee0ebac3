/*
 * LinearSnapHelper that calls snapListener on each fling before snapping, whether or not super
 * then handles that fling.
 */
package com.caltarex.news.list.carousel

import androidx.recyclerview.widget.LinearSnapHelper

class CarouselLinearSnapHelper : LinearSnapHelper() {

    var snapListener: (() -> Unit)? = null

    override fun onFling(velocityX: Int, velocityY: Int): Boolean {
        snapListener?.invoke()
        return super.onFling(velocityX, velocityY)
    }
}
