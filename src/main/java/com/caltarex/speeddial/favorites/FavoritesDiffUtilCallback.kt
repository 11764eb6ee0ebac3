package com.caltarex.speeddial.favorites

import androidx.recyclerview.widget.DiffUtil

class FavoritesDiffUtilCallback(private val oldList: List<FavoriteEntity>,
                                private val newList: List<FavoriteEntity>) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    /**
     * Identity uses the id and frequently-visited flag; contents also require the entries to be
     * equal, so a changed title or url triggers a rebind.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return compareEntries(oldItemPosition, newItemPosition)
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return compareEntries(oldItemPosition, newItemPosition)
                && oldList.getOrNull(oldItemPosition) == newList.getOrNull(newItemPosition)
    }

    // Entries match only when the old entry exists and both id and frequently-visited flag are equal
    private fun compareEntries(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldId = oldList.getOrNull(oldItemPosition)?.id
        val oldFrequentlyVisited = oldList.getOrNull(oldItemPosition)?.isFrequentlyVisited
        return oldId != null && oldId == newList.getOrNull(newItemPosition)?.id
                && oldFrequentlyVisited != null && oldFrequentlyVisited == newList.getOrNull(newItemPosition)?.isFrequentlyVisited
    }

}
