/*
 * Backs the languages RecyclerView with a replaceable list and reports row taps through a
 * callback. setAll swaps the whole list and redraws every row; until it is called the list is null
 * and the count is zero.
 */
package com.caltarex.settings.ui.languages

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.caltarex.settings.R

class LanguagesAdapter(context: Context) : RecyclerView.Adapter<LanguageViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    private var languages: List<Language>? = null
    var onLanguageSelectListener: ((Language) -> Unit)? = null

    override fun getItemCount() = languages?.size ?: 0

    fun setAll(languages: List<Language>) {
        this.languages = languages
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        holder.show(languages!![position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        val viewHolder = LanguageViewHolder(inflater.inflate(R.layout.language_list_item, parent, false))
        viewHolder.itemView.setOnClickListener {
            // Reads the holder's current position at tap time, and getOrNull ignores taps on a
            // removed row whose position is NO_POSITION.
            languages?.getOrNull(viewHolder.adapterPosition)?.let { onLanguageSelectListener?.invoke(it) }
        }

        return viewHolder
    }
}
