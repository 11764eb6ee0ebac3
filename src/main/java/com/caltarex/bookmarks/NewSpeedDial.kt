/*
 * NewFavorite subtype adding no state; its type alone tells it apart.
 */
package com.caltarex.bookmarks

class NewSpeedDial(title: String, url: String) : NewFavorite(title, url)
