/*
 * Predicates that identify the build flavour: one compares applicationId with a fixed string, the
 * others compare versionType.
 */
package com.caltarex.common.extensions

import com.caltarex.common.VersionType
import com.caltarex.di.BuildConfigInfoProvider

fun BuildConfigInfoProvider.isAlohaTurbo() = applicationId == "com.aloha.browser"
fun BuildConfigInfoProvider.isVertex() = versionType == VersionType.VERTEX
fun BuildConfigInfoProvider.isFly() = versionType == VersionType.FLY
fun BuildConfigInfoProvider.isFlyRefurbished() = versionType == VersionType.FLY_REFURBISHED
