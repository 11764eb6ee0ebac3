/*
 * Clears every entry from the given Picasso instance's cache.
 */
package com.squareup.picasso

fun picassoClearCache(picasso: Picasso) {
    picasso.cache.clear()
}
