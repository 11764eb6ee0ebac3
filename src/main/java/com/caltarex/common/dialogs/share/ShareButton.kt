/*
 * Fallback share control used when no listed app is installed: a wrap-content frame holding one
 * inflated button. Its click goes through ShareButtonClickListener, which always reports MORE, so
 * it opens the system chooser.
 */
package com.caltarex.common.dialogs.share

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import com.caltarex.common.R

@SuppressLint("ViewConstructor")
class ShareButton(context: Context, shareClickListener: ShareClickListener) : FrameLayout(context) {

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        LayoutInflater.from(context).inflate(R.layout.view_share_aloha_with_friends_button, this)

        val button = findViewById<Button>(R.id.share_with_friends_button)
        button.setOnClickListener(ShareButtonClickListener(shareClickListener))
    }
}
