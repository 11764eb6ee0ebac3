/*
 * Maps news items to and from Room rows.
 */
@file:JvmName("NewsKt")

package com.caltarex.news.data

/**
 * Uses the categoryId argument rather than News.categoryId, and leaves id at 0 so Room assigns it.
 */
fun News.toDbModel(categoryId: String): NewsEntity = NewsEntity(
	plainTitle = this.plainTitle,
	url = this.url,
	img = this.img,
	imgBig = this.bigImageUrl,
	source = this.source,
	title = "",
	date = this.date,
	categoryId = categoryId
)

/**
 * Carries the row id into dbId; itemType and blockType keep their defaults.
 */
fun NewsEntity.toNews(): News {
	return News(
		this.plainTitle,
		this.url,
		this.img ?: "",
		this.imgBig ?: "",
		this.source,
		this.date,
		this.categoryId
	).also {
		it.dbId = this.id
	}
}
