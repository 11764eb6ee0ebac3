/*
 * Default DisposableView that owns a new Job created with each instance.
 */
package com.caltarex.browser.lite.utils.rx

import kotlinx.coroutines.Job

class DisposableViewImpl : DisposableView {
    override val parentJob: Job = Job()
}
