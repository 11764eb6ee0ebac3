/*
 * Feeds a RecyclerView of History rows grouped under sticky day headers, with each header labelled
 * by humanReadableTime. Row listeners are set once per holder. A tap emits the row on
 * historyClickSubject. A long press or the menu button emits the position and the row on
 * historyContextMenuSubject. Rows with a search URL show a search label in place of the domain.
 */
package com.caltarex.history

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.caltarex.common.extensions.createStableKey
import com.caltarex.common.utils.extractQueryFromGoogleCseUrl
import com.caltarex.common.utils.getAuthority
import com.caltarex.common.utils.isGoogleCseUrl
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter

import io.reactivex.subjects.PublishSubject

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

import kotlin.Pair

class HistoryAdapter(context: Context) : RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder>(), StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
  /**
   * Every callback indexes this list directly, so positions sent on the subjects refer to its
   * current contents.
   */
  var items = mutableListOf<History>()
  private val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
  private val inflater: LayoutInflater = LayoutInflater.from(context)

  /**
   * Being PublishSubjects, these deliver only events emitted after a subscriber attaches.
   */
  var historyClickSubject = PublishSubject.create<History>()
  var historyContextMenuSubject = PublishSubject.create<Pair<Int, History>>()

  override fun getHeaderId(position: Int): Long {
    try {
      // Formatting to day precision and parsing back drops the time of day, e.g. 15:30 and 09:00
      // on 02.03.2020 both yield midnight of that date in the default time zone, so rows from one
      // day share an id and a header.
      val date = dateFormat.parse(dateFormat.format(items[position].createdAt))
      return date.time
    } catch (ex: ParseException) {
      ex.printStackTrace()
    }

    return 0
  }

  override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
    val view = inflater.inflate(R.layout.list_item_section, parent, false)
    return HeaderViewHolder(view)
  }

  override fun getItemCount(): Int {
    return items.size
  }

  override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val header = holder as HeaderViewHolder
    val listItemSectionTitleView: TextView = header.itemView.findViewById(R.id.title)
    listItemSectionTitleView.text = humanReadableTime(holder.itemView.context.resources, dateFormat, items[position].createdAt)
  }

  override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
    holder.show(items[position])
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
    val view = inflater.inflate(R.layout.list_item_histrory, parent, false)
    val viewHolder = HistoryViewHolder(view)

    viewHolder.itemView.findViewById<ImageButton>(R.id.context_menu).setOnClickListener {
      // Position is read at click time rather than captured at creation, since the holder is
      // reused for other rows; a negative value means it no longer maps to an item.
      val position = viewHolder.adapterPosition
      if (position < 0) return@setOnClickListener
      this@HistoryAdapter.historyContextMenuSubject.onNext(Pair(position, items[position]))
    }

    viewHolder.itemView.setOnClickListener {
      if (viewHolder.adapterPosition < 0) return@setOnClickListener
      this@HistoryAdapter.historyClickSubject.onNext(items[viewHolder.adapterPosition])
    }

    viewHolder.itemView.setOnLongClickListener {
      val position = viewHolder.adapterPosition
      if (position < 0) return@setOnLongClickListener true
      this@HistoryAdapter.historyContextMenuSubject.onNext(Pair(position, items[position]))
      // Returning true consumes the long press so the ordinary click listener does not also fire.
      return@setOnLongClickListener true
    }

    return viewHolder
  }

  class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

  class HistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun show(history: History) {
      val title = if (isGoogleCseUrl(history.url))
        extractQueryFromGoogleCseUrl(history.url) ?: itemView.context.getString(R.string.title_search)
      else
        history.title

      val domain = if (isGoogleCseUrl(history.url))
        itemView.context.getString(R.string.title_search)
      else
        getAuthority(history.url)

      itemView.findViewById<TextView>(R.id.title).text = title
      itemView.findViewById<TextView>(R.id.url).text = domain

      // The image is requested by a scheme-prefixed form of the URL with a stable key derived from
      // it, and the placeholder covers both loading and failure.
      Picasso
              .with(itemView.context)
              .load("alohaRemoteImage:${history.url}")
              .stableKey(history.url.createStableKey())
              .error(R.drawable.ic_history_placeholder)
              .placeholder(R.drawable.ic_history_placeholder)
              .into(itemView.findViewById<RoundedImageView>(R.id.icon))
    }
  }
}
