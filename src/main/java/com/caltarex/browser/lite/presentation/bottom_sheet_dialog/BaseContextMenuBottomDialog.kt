/*
 * Inflates a bottom-sheet layout and keeps its title view. During onCreateView it hands the item
 * container to the subclass's addContextMenu. Subclasses build rows with createMenuItem, which
 * gives each row an id and tag and routes its click to this fragment. One onClick override
 * therefore handles every item and tells them apart by view id or tag.
 */
package com.caltarex.browser.lite.presentation.bottom_sheet_dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import com.caltarex.browser.lite.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A bottom sheet with a title and one text row per menu item; rows report clicks to onClick.
 */
abstract class BaseContextMenuBottomDialog : BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * Assigned in onCreateView; reading it before then throws, since it is lateinit.
     */
    lateinit var titleTextView: TextView

    abstract fun addContextMenu(container: ViewGroup)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.bottom_sheet_context_menu, container, false)
        titleTextView = view.findViewById(R.id.context_menu_title)
        // Runs after titleTextView is assigned, so a subclass may set the title from
        // addContextMenu.
        addContextMenu(view.findViewById<LinearLayout>(R.id.context_menu_container))
        return view
    }

    /**
     * The row is inflated without a parent, so the caller must add it to the container itself.
     */
    fun createMenuItem(@StringRes text: Int, @IdRes id: Int, tag: String?): View =
        (layoutInflater.inflate(R.layout.bottom_sheet_context_menu_item, null) as TextView).also {
            it.setText(text)
            it.id = id
            it.tag = tag
            it.setOnClickListener(this)
        }
}
