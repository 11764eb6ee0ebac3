/*
 * Callback contract that applies the UX improvement program's on/off state.
 */
package com.caltarex.gdpr

interface UxImprovementProgramConfigurator {

    fun setUxImprovementProgramEnabled(enabled: Boolean)
}
