/*
 * Converts categories between the Gson model and the Room entity, and picks an icon for each
 * category id.
 */
@file:JvmName("NewsCategoryKt")

package com.caltarex.news.data

import com.caltarex.news.R

/**
 * Matches the id exactly and case-sensitively, so an unknown id, or "sports" in lower case, falls
 * back to the same icon as "NEWS".
 */
fun NewsCategory.getCategoryDrawableId(): Int {
	return when (this.id) {
		"SPORTS" -> R.drawable.ic_category_sport
		"TRAVEL" -> R.drawable.ic_category_travel
		"LIFESTYLE" -> R.drawable.ic_category_lifestyle
		"ENTERTAINMENT" -> R.drawable.ic_category_entertaiment
		"FOOD & DRINK" -> R.drawable.ic_category_food
		"NEWS" -> R.drawable.ic_category_news
		"AUTOS" -> R.drawable.ic_category_autos
		"MONEY" -> R.drawable.ic_category_money
		"VIDEO" -> R.drawable.ic_category_video
		"INFOPANE" -> R.drawable.ic_category_popular
		"HEALTH" -> R.drawable.ic_category_health
		else -> R.drawable.ic_category_news
	}
}

/**
 * Copies every field, so toDbEntity followed by toCategory gives back an equal category with the
 * same flag and position.
 */
fun CategoryEntity.toCategory(): NewsCategory {
	return NewsCategory(
		this.id,
		this.title
	).also {
		it.isEnabled = this.isEnabled
		it.position = this.position
	}
}

fun NewsCategory.toDbEntity(): CategoryEntity {
	return CategoryEntity(
		this.id, this.title, this.isEnabled, this.position
	)
}
