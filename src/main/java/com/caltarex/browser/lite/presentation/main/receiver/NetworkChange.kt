package com.caltarex.browser.lite.presentation.main.receiver

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * Connectivity changes as NetworkReceiver sees them: true when the device got connected, false when
 * it lost the connection.
 */
val networkChangeSubject: Subject<Boolean> = PublishSubject.create()
