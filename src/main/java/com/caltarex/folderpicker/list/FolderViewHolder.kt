/*
 * Binds one folder row. It sets the name text and a leading folder icon, and for folders with
 * subfolders it adds a trailing arrow, with a separate drawable used in right-to-left layout.
 */
package com.caltarex.folderpicker.list

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.caltarex.extensions.isRtl
import com.caltarex.folderpicker.R
import com.caltarex.folderpicker.data.FolderModel

class FolderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun show(item: FolderModel) {
        itemView.findViewById<TextView>(R.id.folder_name)!!.text = item.title

        itemView.findViewById<TextView>(R.id.folder_name)?.run {
            if (item.hasSubfolders) {
                // Relative placement puts the arrow at the end side, and the RTL check picks the
                // matching arrow drawable.
                setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_folder_small,
                    0,
                    if (itemView.isRtl()) R.drawable.ic_inside_download_folder_rtl else R.drawable.ic_inside_download_folder,
                    0
                )
            } else {
                // Clears any trailing arrow left over from a recycled row that had subfolders.
                setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_folder_small,
                    0,
                    0,
                    0
                )
            }
            // Relayout so the new text and drawables size the row.
            requestLayout()
        }
    }
}
