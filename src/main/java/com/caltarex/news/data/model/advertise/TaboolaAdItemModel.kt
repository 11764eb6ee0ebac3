/*
 * Abstract base for the Taboola ad models; it adds nothing to AdModel.
 */
package com.caltarex.news.data.model.advertise

import com.caltarex.baseads.model.AdModel

abstract class TaboolaAdItemModel : AdModel()
