/*
 * Defines two four-group A/B tests with equal 25 percent shares.
 */
@file:JvmName("ABUtilsKt")

package com.caltarex.common.utils

val newIntroAbTest = ABTest(
    "IntroABCDTest",
    4,
    arrayOf(25, 25, 25, 25)
)

val noAdsScreenThemeAbTest = ABTest(
    "NoAdsABCDTest",
    4,
    arrayOf(25, 25, 25, 25)
)
