/*
 * Gson model of a page of news with its offset; the secondary constructor builds a response from
 * stored rows and marks it with isFromDb.
 */
package com.caltarex.news.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NewsResponse() {
    @SerializedName("news")
    @Expose
    var news: List<News> = emptyList()

    @SerializedName("offset")
    @Expose
    var offset: String? = ""

    @SerializedName("providerLabel")
    @Expose
	var providerLabel: String? = ""

	@Transient
	var isFromDb = false

	@Transient
    var latestId = 0L

	/**
	 * providerLabel stays empty here, since stored rows carry no label.
	 */
	constructor(news: List<News>, offset: String? = "", latestId: Long = 0): this() {
		this.news = news
		this.offset = offset
		this.isFromDb = true
		this.latestId = latestId
	}
}
