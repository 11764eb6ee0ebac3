package com.caltarex.browser.lite.presentation.main.receiver

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * Connectivity changes, fed by NetworkReceiver: true when connected, false when not.
 */
val networkChangeSubject: Subject<Boolean> = PublishSubject.create()
