package com.caltarex.suggestions.trending

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room table for cached queries; id 0 lets Room assign the key on insert.
 */
@Entity(tableName = "trending_searches")
class TrendingSearchEntity(@PrimaryKey(autoGenerate = true) var id: Long = 0L, var trendingQuery: String)
