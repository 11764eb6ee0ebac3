/*
 * Declares a single query for whether in-app billing can currently be used.
 */
package com.caltarex.common.utils.billing

interface BillingAvailabilityChecker {
    fun isBillingAvailable(): Boolean
}
