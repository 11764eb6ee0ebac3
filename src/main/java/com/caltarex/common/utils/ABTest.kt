/*
 * Names an A/B test and gives its group count and per-group percentages.
 */
package com.caltarex.common.utils

class ABTest(
    val name: String,
    val groupsCount: Int,
    val groupsPercentage: Array<Int>
)
