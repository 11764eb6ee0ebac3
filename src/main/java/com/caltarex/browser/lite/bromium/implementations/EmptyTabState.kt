package com.caltarex.browser.lite.bromium.implementations

import android.os.Bundle

/**
 * Web state of a tab that has none yet; a fresh Bundle each time, so no tab shares another's.
 */
val emptyBundle: Bundle
    get() = Bundle()

/**
 * Screenshot of a tab that has none yet.
 */
val emptyByteArray = ByteArray(0)
