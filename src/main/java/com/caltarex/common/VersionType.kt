/*
 * Lists version types, each paired with the string key held in type.
 */
package com.caltarex.common

enum class VersionType(val type: String) {
    ALOHA("android"), LITE("lite"), VERTEX("vertex"), FLY("fly"), FLY_REFURBISHED("androidrefub");
}
