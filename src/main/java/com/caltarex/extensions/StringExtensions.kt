/*
 * String helpers that join a prefix or suffix using an optional separator, or strip every
 * occurrence of a substring.
 */
package com.caltarex.extensions

fun String.addPrefix(prefix: CharSequence, separator: String = "", ifIsNotExists: Boolean = false) =
    if (ifIsNotExists && this.startsWith(prefix)) {
        this
    } else {
        StringBuilder().append(prefix).append(separator).append(this).toString()
    }

fun String.addSuffix(suffix: CharSequence, separator: String = "", ifIsNotExists: Boolean = false) =
    if (ifIsNotExists && this.endsWith(suffix)) {
        this
    } else {
        StringBuilder().append(this).append(separator).append(suffix).toString()
    }

fun String.remove(value: String) = replace(value, "")
