/*
 * Assigns a user to an A/B test group once and remembers it. getUserGroup validates the test,
 * returns a group already stored under the test name, or else draws a random double, maps it to a
 * group through cumulative percentages in _getGroup, and stores the result.
 */
package com.caltarex.common.utils

import com.caltarex.common.preferences.AlohaBrowserPreferences
import java.util.ArrayList
import java.util.Random

object ABUtils {
    private val random = Random()

    /**
     * Builds running totals of the percentages and returns the first index whose total, as a
     * fraction, exceeds randomDouble; e.g. [25,25,25,25] gives [25,50,75,100], so 0.6 falls to
     * index 2.
     */
    fun _getGroup(randomDouble: Double, groupsCount: Int, groupsPercentage: Array<Int>): Int {
        var percentage: Int
        val perList = ArrayList<Int>(groupsPercentage.size)
        for ((i, v) in groupsPercentage.withIndex()) {
            percentage = v + sumPercentagesBefore(groupsPercentage, i)
            perList.add(percentage)
        }
        for ((it, i) in perList.withIndex()) {
            if (randomDouble < i.toDouble() / 100.0) {
                return it
            }
        }
        // Reached only if no running total exceeds randomDouble, as when the percentages sum to
        // less than 100.
        return groupsCount - 1
    }

    // Sum of the percentages of all groups before the given index
    fun sumPercentagesBefore(integers: Array<Int>, i: Int): Int {
        var sum = 0

        if (i == 0) return sum
        for (j in 0 until i) {
            sum += integers[j]
        }
        return sum
    }

    fun _getRandomDouble() = random.nextDouble()

    @Synchronized
    @Throws(IllegalArgumentException::class)
    fun getUserGroup(preferences: AlohaBrowserPreferences, abTest: ABTest): Int {
        if (abTest.groupsPercentage.isEmpty() || abTest.groupsPercentage.size != abTest.groupsCount) {
            throw IllegalArgumentException("Bad groups percentage")
        }
        if (abTest.groupsCount < 1) throw IllegalArgumentException("groupsCount cannot be less than 1")
        if (abTest.groupsPercentage.sum() != 100) throw IllegalArgumentException("groupsPercentage sum must be equal 100")
        val group = preferences.sharedPreferences.getInt(abTest.name)

        if (group != -1) return group

        val randomDouble = _getRandomDouble()
        val neuGroup = _getGroup(randomDouble, abTest.groupsCount, abTest.groupsPercentage)
        preferences.sharedPreferences.putInt(abTest.name, neuGroup)
        return neuGroup
    }
}
