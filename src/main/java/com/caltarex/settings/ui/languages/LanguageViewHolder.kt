/*
 * Fills one list row's views from a Language, looking each view up by id on every bind.
 */
package com.caltarex.settings.ui.languages

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.caltarex.extensions.toggleVisible
import com.caltarex.settings.R

class LanguageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun show(language: Language) {
        itemView.findViewById<TextView>(R.id.translated_language_text_view).text = language.translatedName
        itemView.findViewById<TextView>(R.id.english_language_text_view).text = language.englishName
        // The selected marker is set from isSelected on each bind, since a recycled row may last
        // have shown another language.
        itemView.findViewById<ImageView>(R.id.selected_image_view).toggleVisible(language.isSelected)
    }
}
