/*
 * Fixed integer codes for progress and ad items, which Java sees in SpeedDialModelTypeKt.
 */
@file:JvmName("SpeedDialModelTypeKt")

package com.caltarex.common

const val progressHashCode = 400
const val mopubHashCode = 600
const val taboolaHashCode = 700
const val doubleTaboolaHashCode = 900
