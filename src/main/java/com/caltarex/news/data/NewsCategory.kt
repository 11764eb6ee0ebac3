/*
 * Category parsed by Gson from id and title; position and isEnabled are transient and are set in
 * code, for instance by CategoryEntity.toCategory.
 */
package com.caltarex.news.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NewsCategory(
    @SerializedName("id")
    @Expose
    var id: String,
    @SerializedName("title")
    @Expose
    var title: String
) {
    @Transient
    var position = 0
    @Transient
    var isEnabled = true
    /**
     * Equality uses id only, so two categories with the same id but different titles count as one
     * in sets and comparisons.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as NewsCategory
        return id == other.id
    }

    override fun hashCode(): Int = id.hashCode()
}
