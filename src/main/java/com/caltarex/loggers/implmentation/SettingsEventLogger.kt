/*
 * Turns settings-screen actions into analytics events: each method passes one fixed event name to
 * the injected AmplitudeLogger's log call, with no extra properties. The only branching method
 * picks between the enabled and disabled music-download events, so callers holding a toggle value
 * need not choose the name themselves.
 */
package com.caltarex.loggers.implmentation

import com.caltarex.loggers.AmplitudeLogger

/**
 * Holds no state beyond the logger, so methods may be called in any order and any number of times,
 * and each call makes exactly one log call.
 */
class SettingsEventLogger(private val logger: AmplitudeLogger) {
    fun sendClearCookiesEvent() {
        logger.log("TSEventTypeClearCookies")
    }

    fun sendOpenScreenFeedbackEvent() {
        logger.log("TSEventTypeOpenScreenFeedback")
    }

    fun sendPasscodeLockAreaChangedEvent() {
        logger.log("TSEventTypePasscodeLockAreaChanged")
    }

    fun sendOpenScreenTermsAndConditionEvent() {
        logger.log("TSEventTypeOpenScreenTermsAndCondition")
    }

    fun sendOpenScreenPrivacyPolicyEvent() {
        logger.log("TSEventTypeOpenScreenPrivacyPolicy")
    }

    fun sendFontSizeChangeEvent() {
        logger.log("TSEventTypeFontSizeChange")
    }

    fun sendClearHistoryEvent() {
        logger.log("TSEventTypeClearHistory")
    }

    fun sendSearchEngineChangeEvent() {
        logger.log("TSEventTypeSearchEngineChange")
    }

    fun sendPasscodeSessionLengthChangedEvent() {
        logger.log("TSEventTypePasscodeSessionLengthChanged")
    }

    fun sendOpenScreenAboutEvent() {
        logger.log("TSEventTypeOpenScreenAbout")
    }

    /**
     * Maps the new toggle value to one of two separate event names rather than one event with a
     * property; for example, true ends in a log of TSEventSettingsSuggestMusicDownloadEnabled.
     */
    fun sendSuggestMusicDownloadsSettingChangedEvent(isEnabled: Boolean) {
        if (isEnabled) {
            sendSuggestMusicDownloadEnabledEvent()
        } else {
            sendSuggestMusicDownloadDisabledEvent()
        }
    }

    fun sendSuggestMusicDownloadEnabledEvent() {
        logger.log("TSEventSettingsSuggestMusicDownloadEnabled")
    }

    fun sendSuggestMusicDownloadDisabledEvent() {
        logger.log("TSEventSettingsSuggestMusicDownloadDisabled")
    }

    fun sendSettingsMainAlohaCrossPromoLinkClickEvent() {
        logger.log("TSEventSettingsMainAlohaCrossPromoLinkClickEvent")
    }
}
