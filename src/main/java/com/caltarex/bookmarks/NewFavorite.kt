/*
 * Open base holding an immutable title and url for NewBookmark and NewSpeedDial.
 */
package com.caltarex.bookmarks

open class NewFavorite(val title: String, val url: String)
