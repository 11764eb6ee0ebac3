/*
 * Shows a selectable list of feed countries with fast-scroll section letters. setCountriesList
 * replaces the held copy and redraws every row. A row click looks up the country at the holder's
 * current position and passes it to onCountrySelectListener.
 */
package com.caltarex.newssettings.ui.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.caltarex.news.R
import com.caltarex.newssettings.data.FeedCountry
import com.l4digital.fastscroll.FastScroller

class FeedCountriesAdapter(context: Context) : RecyclerView.Adapter<FeedCountryViewHolder>(), FastScroller.SectionIndexer {

    private val layoutInflater = LayoutInflater.from(context)

    /**
     * While null, row clicks do nothing.
     */
    var onCountrySelectListener: ((FeedCountry) -> Unit)? = null

    private val countries = mutableListOf<FeedCountry>()

    override fun getItemCount(): Int {
        return countries.size
    }

    /**
     * The section label is the first character of the name, e.g. "France" gives "F"; a missing
     * item or null name gives "".
     */
    override fun getSectionText(position: Int): String {
        return countries.getOrNull(position)?.name?.substring(0, 1) ?: ""
    }

    fun setCountriesList(countries: List<FeedCountry>) {
        this.countries.clear()
        // The entries are copied, so later changes to the caller's list do not reach the adapter
        // until it is set again.
        this.countries.addAll(countries)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: FeedCountryViewHolder, position: Int) {
        countries.getOrNull(position)?.let {
            holder.show(it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedCountryViewHolder {
        val view: View = layoutInflater.inflate(R.layout.list_item_feed_country, parent, false)
        return FeedCountryViewHolder(view).apply {
            itemView.setOnClickListener {
                // adapterPosition is read at click time, so the country matches the row's current
                // place; an unbound holder yields no item and the click is ignored.
                countries.getOrNull(adapterPosition)?.let { onCountrySelectListener?.invoke(it) }
            }
        }
    }
}
