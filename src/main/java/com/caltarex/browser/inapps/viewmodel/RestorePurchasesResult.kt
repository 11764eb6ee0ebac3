package com.caltarex.browser.inapps.viewmodel

import com.caltarex.browser.lite.R

/**
 * The outcome of restoring purchases, with the toast that tells it.
 */
enum class RestorePurchasesResult(val stringResId: Int) {
    RESTORED(R.string.restore_purchases_restored),
    NOTHING_TO_RESTORE(R.string.restore_purchases_nothing_to_restore),
    ERROR(R.string.restore_purchases_error)
}
