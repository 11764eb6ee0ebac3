/*
 * Holds one news item parsed by Gson from the plainTitle, img, img_big, url, source and date keys.
 * Transient fields are skipped by Gson and set in code instead. The secondary constructor, used by
 * toNews, fills the parsed fields plus categoryId.
 */
package com.caltarex.news.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class News() {
	enum class NewsType {
		PLACEHOLDER,
		NEWS,
		EMPTY
	}

	enum class BlockType(val blockName: String) {
		CAROUSEL("carousel"),
		BIG("big"),
		SMALL("small")
	}

	/**
	 * Row id copied from NewsEntity.id by toNews; stays 0 for items parsed from JSON.
	 */
	@Transient
    var dbId = 0L

    @SerializedName("plainTitle")
    @Expose
    var plainTitle: String = ""

    @SerializedName("img")
    @Expose
	var img: String = ""

    @SerializedName("img_big")
    @Expose
	var bigImageUrl: String = ""

    @SerializedName("url")
    @Expose
    var url = ""

    @SerializedName("source")
    @Expose
	var source: String = ""

	@Transient
	var itemType: NewsType = NewsType.NEWS

	@Transient
	var categoryId: String = ""

	@Transient
	var blockType: BlockType = BlockType.SMALL

    @SerializedName("date")
    @Expose
    var date: Long = 0

	constructor(
		plainTitle: String,
		url: String,
		img: String,
		bigImg: String,
		source: String?,
		date: Long,
		categoryId: String
	) : this() {
		this.plainTitle = plainTitle
		this.img = img
		this.bigImageUrl = bigImg
		this.url = url
		// A null source is stored as an empty string so the field stays non-null.
		this.source = source ?: ""
		this.date = date
		this.categoryId = categoryId
	}
}
