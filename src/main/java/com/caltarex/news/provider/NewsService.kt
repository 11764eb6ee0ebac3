/*
 * Retrofit endpoints for the news backend: a paged news list returned as an RxJava Single, and a
 * suspending call for the category list whose result may be null.
 */
package com.caltarex.news.provider

import com.caltarex.news.data.NewsCategoriesResponse
import com.caltarex.news.data.NewsResponse
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

interface NewsService {

    /**
     * countryCode and category default to empty strings, so they are still sent as parameters with
     * empty values.
     */
    @GET("v1/news")
    fun getNewsSingle(
        @Query("offset") offset: String,
        @Query("language") language: String,
        @Query("countryCode") countryCode: String = "",
        @Query("category") category: String = "",
        @Query("os") os: String,
        @Query("v") requestVersion: String = "2"
    ): Single<NewsResponse>

    @GET("v1/news_categories")
    suspend fun getNewsCategories(
        @Query("countryCode") countryCode: String = "",
        @Query("os") os: String = "android",
        @Query("v") requestVersion: String = "2"
    ): NewsCategoriesResponse?
}
