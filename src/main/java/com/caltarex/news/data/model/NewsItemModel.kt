/*
 * Abstract base for news feed items; it adds nothing to ItemModel, so subclasses supply type
 * themselves.
 */
package com.caltarex.news.data.model

import com.caltarex.rendererrecyclerview.ItemModel

abstract class NewsItemModel : ItemModel
