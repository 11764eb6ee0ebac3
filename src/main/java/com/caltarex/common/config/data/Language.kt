/*
 * Gson model of a language entry with its short code, list position and enabled flag.
 */
package com.caltarex.common.config.data

import com.google.gson.annotations.SerializedName

class Language() {

    /**
     * Builds an entry in code; the empty primary constructor lets Gson create instances with the
     * field defaults.
     */
    constructor(shortName: String, index: Int, isEnabled: Boolean) : this() {
        this.shortName = shortName
        this.isEnabled = isEnabled
        this.index = index
    }

    @SerializedName("isEnabled")
    var isEnabled = false

    /**
     * Reading this before the constructor or Gson sets it throws
     * UninitializedPropertyAccessException.
     */
    @SerializedName("short")
    lateinit var shortName: String

    @SerializedName("index")
    var index = 0
}
