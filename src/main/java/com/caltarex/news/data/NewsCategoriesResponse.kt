/*
 * Gson model of the category list response; its implicit no-argument constructor runs the
 * initializers, so a key absent from the JSON keeps its default, for example
 * adRotationPeriodMinutes stays 2.
 */
package com.caltarex.news.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NewsCategoriesResponse {

	@SerializedName("providerLabel")
	@Expose
	var providerLabel: String? = null

	@SerializedName("provider")
	@Expose
	var provider: String? = null

	@SerializedName("categories")
	@Expose
	var categories: List<NewsCategory> = emptyList()

	@SerializedName("hotAdPlacements")
	@Expose
	var hotAdPlacements: List<Int> = emptyList()

	@SerializedName("newsAdPlacements")
	@Expose
	var newsAdPlacements: List<Int> = emptyList()

	@SerializedName("adRotationPeriodMinutes")
	@Expose
	var adRotationPeriodMinutes: Int = 2
}
