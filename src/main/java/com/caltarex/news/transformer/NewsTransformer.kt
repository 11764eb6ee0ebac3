/*
 * Turns a page of news into list item models, mixing big and small cards, optional carousels and
 * ad slots. transform picks the ad placements from preferences and a layout mode, then a per-item
 * step takes news from a queue and adds cards and ads. The index counters, the big-card and
 * carousel offsets and the filled ad indexes carry over between calls, so a later page continues
 * the pattern of the one before, while a first bunch resets them.
 */
package com.caltarex.news.transformer

import com.caltarex.common.PremiumInfoProvider
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.news.data.News
import com.caltarex.news.data.model.BigNewsItemModel
import com.caltarex.news.data.model.CarouselNewsItemModel
import com.caltarex.news.data.model.PoweredByNewsProviderItemModel
import com.caltarex.news.data.model.SmallNewsItemModel
import com.caltarex.news.provider.MoPubAdModelFactory
import com.caltarex.news.utils.NewsPreferences
import com.caltarex.news.utils.convertNewsAdPlacementsStringToList
import com.caltarex.rendererrecyclerview.ItemModel
import com.mopub.MoPubAdUnitIdProvider
import com.mopub.getAdUnitId
import java.util.ArrayDeque

class NewsTransformer(
    preferences: AlohaBrowserPreferences,
    private val adsModelFactory: MoPubAdModelFactory,
    private val moPubAdUnitIdProvider: MoPubAdUnitIdProvider,
    private val newsPreferences: NewsPreferences,
    private val premiumInfoProvider: PremiumInfoProvider
) {

    /**
     * Only transform sets this; calling the other transform or addNext methods first throws,
     * because they read it.
     */
    private lateinit var adPlacements: List<Int>
    /**
     * Count of news used in carousel mode; a carousel adds the number of items it holds.
     */
    private var newsIndex = 0
    private var simpleNewsIndex = 0
    /**
     * Slot in the 11-slot cycle for a big card; a second big card sits 3 slots before it and a
     * carousel 3 slots after.
     */
    private var carouselPosition = 0
    /**
     * Slot in the 3-slot cycle for a big card in simple mode.
     */
    private var bigNewsPosition = 0

    /**
     * News indexes that already have an ad before them. Both modes share it, so each index gets at
     * most one ad and the card right after an ad is never big.
     */
    private val insertedAdPositions = ArrayList<Int>()
    private val carouselCycleLength = 11
    private val bigNewsCycleLength = 3


    /**
     * When shouldIgnoreStyles is true, resets the simple-mode counters and filled ads and puts the
     * provider label header first if it is not empty; otherwise it carries on from the previous
     * call's state.
     */
    fun transformSimpleNews(
        originalNews: List<News>,
        shouldIgnoreStyles: Boolean,
        providerLabel: String
    ): List<ItemModel> {
        val result = ArrayList<ItemModel>()
        if (shouldIgnoreStyles) {
            simpleNewsIndex = 0
            bigNewsPosition = 0
            insertedAdPositions.clear()
            if (providerLabel.isNotEmpty()) {
                result.add(PoweredByNewsProviderItemModel(providerLabel))
            }
        }
        val workList = ArrayDeque(originalNews)
        while (workList.isNotEmpty()) {
            addNextSimpleNewsItem(workList, result)
        }
        return result
    }

    /**
     * Same reset and header rule as transformSimpleNews, but for the carousel counters; the
     * simple-mode counters are left unchanged.
     */
    fun transformWithCarousels(originalNews: List<News>, shouldIgnoreStyles: Boolean, providerLabel: String): List<ItemModel> {
        val result = ArrayList<ItemModel>()
        if (shouldIgnoreStyles) {
            newsIndex = 0
            carouselPosition = 0
            insertedAdPositions.clear()
            if (providerLabel.isNotEmpty()) {
                result.add(PoweredByNewsProviderItemModel(providerLabel))
            }
        }
        val workList = ArrayDeque(originalNews)
        while (workList.isNotEmpty()) {
            addNextNewsItemOrCarousel(workList, result)
        }
        return result
    }

    /**
     * Hot categories use the hot ad placements, and only a hot category whose provider is msn gets
     * carousels; isFirstBunch becomes the reset flag.
     */
    fun transform(originalNews: List<News>, isFirstBunch: Boolean, isHotCategory: Boolean): List<ItemModel> {
        adPlacements = if (isHotCategory) {
            convertNewsAdPlacementsStringToList(newsPreferences.getHotAdPlacements())
        } else {
            convertNewsAdPlacementsStringToList(newsPreferences.getNewsAdPlacements())
        }
        if (isHotCategory && newsPreferences.getNewsProviderName() == newProviderNameMsn) {
            return transformWithCarousels(originalNews, isFirstBunch, newsPreferences.getNewsProviderLabel())
        } else {
            return transformSimpleNews(originalNews, isFirstBunch, newsPreferences.getNewsProviderLabel())
        }
    }

    /**
     * Adds one news card and any ads around it. Example with bigNewsPosition 0 and placements [3]:
     * index 0 is big, 1 and 2 are small, then an ad is recorded at 3. At index 3 the ad blocks the
     * big slot, so that card is small and bigNewsPosition moves back to 2, which makes index 5 the
     * next big card.
     */
    fun addNextSimpleNewsItem(workList: ArrayDeque<News>, result: MutableList<ItemModel>) {
        if (!premiumInfoProvider.isAdsDisabled()) {
            // Catches a placement not yet filled, such as index 0 after a reset; the check after
            // the previous card fills the others.
            if (adPlacements.contains(simpleNewsIndex) && !insertedAdPositions.contains(simpleNewsIndex)) {
                val adItemModel = createAdItemModel()
                if (adItemModel != null) {
                    result.add(adItemModel)
                    insertedAdPositions.add(simpleNewsIndex)
                }
            }
        }
        if (simpleNewsIndex % bigNewsCycleLength == bigNewsPosition && !insertedAdPositions.contains(simpleNewsIndex)) {
            result.add(BigNewsItemModel(workList.pop()))
            simpleNewsIndex++
        } else {
            if (simpleNewsIndex % bigNewsCycleLength == bigNewsPosition) {
                bigNewsPosition = previousIndexInCycle(bigNewsPosition, bigNewsCycleLength)
            }
            result.add(SmallNewsItemModel(workList.pop()))
            simpleNewsIndex++
        }
        if (!premiumInfoProvider.isAdsDisabled()) {
            // Records the ad under the new index, so the next call neither adds it again nor makes
            // that card big.
            if (adPlacements.contains(simpleNewsIndex)) {
                val adItemModel = createAdItemModel()
                if (adItemModel != null) {
                    result.add(adItemModel)
                    insertedAdPositions.add(simpleNewsIndex)
                }
            }
        }
    }

    /**
     * Example with carouselPosition 0: big cards at indexes 0 and 8 (0 - 3 wrapped in 11), a
     * carousel at 3 that takes news 3 to 5 and jumps to 6, small cards elsewhere, and the cycle
     * repeats from 11.
     */
    fun addNextNewsItemOrCarousel(workList: ArrayDeque<News>, result: MutableList<ItemModel>) {
        if (!premiumInfoProvider.isAdsDisabled()) {
            if (adPlacements.contains(newsIndex) && !insertedAdPositions.contains(newsIndex)) {
                val adItemModel = createAdItemModel()
                if (adItemModel != null) {
                    result.add(adItemModel)
                    insertedAdPositions.add(newsIndex)
                }
            }
        }
        // carouselPosition and carouselPosition - 3 never match carouselPosition + 3 modulo 11, so
        // a big slot and the carousel slot cannot coincide.
        val needBigNews = newsIndex % carouselCycleLength == carouselPosition || newsIndex % carouselCycleLength == wrapIndexInCycle(carouselPosition-3, carouselCycleLength)
        if (needBigNews && !insertedAdPositions.contains(newsIndex)) {
            result.add(BigNewsItemModel(workList.pop()))
            newsIndex++
        } else if (newsIndex % carouselCycleLength == wrapIndexInCycle(carouselPosition+3, carouselCycleLength)) {
            // Near the end of the queue a carousel may hold fewer than 3 news, down to one, since
            // the queue is not empty here.
            val bunchSize = minOf(carouselMaxItemsAmount, workList.size)
            val bunch = ArrayList<News>(bunchSize).apply {
                for (i in 0 until bunchSize) {
                    add(workList.pop())
                }
            }
            result.add(CarouselNewsItemModel(bunch))
            newsIndex += bunchSize
        } else {
            // An ad blocked a big slot; moving carouselPosition back one shifts both big slots and
            // the carousel slot of the cycle.
            if (needBigNews) {
                carouselPosition = previousIndexInCycle(carouselPosition, carouselCycleLength)
            }
            result.add(SmallNewsItemModel(workList.pop()))
            newsIndex++
        }
        if (premiumInfoProvider.isAdsDisabled()) {
            return
        }
        // After a carousel, this checks only the index it jumped to.
        if (adPlacements.contains(newsIndex)) {
            val adItemModel = createAdItemModel()
            if (adItemModel != null) {
                result.add(adItemModel)
                insertedAdPositions.add(newsIndex)
            }
        }
    }

    /**
     * Returns null when ads are disabled; otherwise a new ad model for the news ad unit id.
     */
    fun createAdItemModel(): ItemModel? {
        if (premiumInfoProvider.isAdsDisabled()) {
            return null
        }
        return adsModelFactory.creteMoPubAdModel(MoPubAdUnitIdProvider.AdPlacement.NEWS.getAdUnitId(moPubAdUnitIdProvider))
    }

    /**
     * Steps back one slot with wrap-around and never goes negative: 0 in a cycle of 3 gives 2.
     */
    fun previousIndexInCycle(index: Int, cycleLength: Int): Int {
        return (index + cycleLength - 1) % cycleLength
    }

    /**
     * Brings any offset into the range 0 until cycleLength by adding or subtracting it repeatedly:
     * -3 in a cycle of 11 gives 8, and 14 gives 3. cycleLength must be positive for the loops to
     * end.
     */
    fun wrapIndexInCycle(index: Int, cycleLength: Int): Int {
        var wrappedIndex = index
        while (wrappedIndex < 0) {
            wrappedIndex += cycleLength
        }
        while (wrappedIndex >= cycleLength) {
            wrappedIndex -= cycleLength
        }
        return wrappedIndex
    }

    companion object {
        /**
         * Upper limit on the number of news in one carousel.
         */
        const val carouselMaxItemsAmount = 3
        /**
         * Provider name that switches transform to the carousel layout for hot categories.
         */
        const val newProviderNameMsn = "msn"
    }
}
