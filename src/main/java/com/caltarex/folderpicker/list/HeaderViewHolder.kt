/*
 * Binds the sticky header. The title is the current folder's title, or the default chooser title
 * when the folder is null, and the back arrow is shown or hidden according to the flag.
 */
package com.caltarex.folderpicker.list

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.caltarex.extensions.gone
import com.caltarex.extensions.visible
import com.caltarex.folderpicker.R
import com.caltarex.folderpicker.data.FolderModel

class HeaderViewHolder(itemView: View, private val defaultChooserTitle: String) :
    RecyclerView.ViewHolder(itemView) {

    fun resolveTitle(model: FolderModel?): String {
        return model?.title ?: defaultChooserTitle
    }

    fun show(showBackArrow: Boolean, currentFolder: FolderModel?) {
        itemView.findViewById<TextView>(R.id.section_title)?.also {
            if (it.context != null) {
                it.text = resolveTitle(currentFolder)
            }
        }

        // Both branches are needed because a recycled header view keeps its previous arrow
        // visibility.
        if (showBackArrow) {
            itemView.findViewById<ImageView>(R.id.back)?.visible()
        } else {
            itemView.findViewById<ImageView>(R.id.back)?.gone()
        }
    }
}
