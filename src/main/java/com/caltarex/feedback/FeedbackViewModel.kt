/*
 * Backs a feedback form: sendFeedback posts the form fields, along with build, OS, device,
 * country, language, Amplitude device id and premium flag, to FeedbackService on the io context.
 * It reports progress through a state relay that the UI reads on the main thread. If the service
 * call throws while the device is online, it builds a prefilled e-mail intent and pushes it
 * through a separate relay for the UI to launch; an offline failure ends in ERROR. As a
 * TextWatcher it only signals, after each edit, that the send button should be re-evaluated, and
 * resetState returns the flow to IDLE.
 */
package com.caltarex.feedback

import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import com.caltarex.common.CountrySettings
import com.caltarex.common.DeviceType
import com.caltarex.common.PremiumInfoProvider
import com.caltarex.common.extensions.isAlohaTurbo
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.utils.Connectivity
import com.caltarex.common.utils.KViewModel
import com.caltarex.common.utils.LocaleHelper
import com.caltarex.di.ApplicationContextProvider
import com.caltarex.di.BuildConfigInfoProvider
import com.amplitude.api.Amplitude
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Locale
import kotlinx.coroutines.launch

class FeedbackViewModel(
    private val service: FeedbackService,
    private val deviceType: DeviceType,
    private val countrySettings: CountrySettings,
    private val localeHelper: LocaleHelper,
    private val preferences: AlohaBrowserPreferences,
    private val buildConfigInfoProvider: BuildConfigInfoProvider,
    private val applicationContextProvider: ApplicationContextProvider,
    private val premiumInfoProvider: PremiumInfoProvider)
    : KViewModel(), TextWatcher {

    companion object {
        /**
         * Ticket type ids passed as ticketTypeId; buildEmailBody labels only FEEDBACK_TYPE_CODE as
         * feedback, so any other value, BUG_TYPE_CODE included, is reported as bug.
         */
        const val FEEDBACK_TYPE_CODE: String = "5"
        const val BUG_TYPE_CODE: String = "3"

        /**
         * Placeholders written where the device id or language can't be read, or where the UX
         * improvement program is off.
         */
        const val amplitudeUnknownId: String = "unknown"
        const val amplitudeDisabledId: String = "disabled"
    }

    /**
     * A BehaviorRelay replays its latest value, so a screen that subscribes after a send has
     * started still sees the current state; it starts at IDLE.
     */
    private val sendingStateRelay = BehaviorRelay.createDefault<FeedbackSendingState>(FeedbackSendingState.IDLE)
    /**
     * A PublishRelay keeps nothing, so an intent emitted while no one is subscribed is lost.
     */
    private val emailIntentRelay = PublishRelay.create<Intent>()

    /**
     * Carries no data; subscribers re-read the form fields themselves each time it fires.
     */
    private val invalidateSendButtonRelay = PublishRelay.create<Unit>()
    val invalidateSendButtonStateRelay: PublishRelay<Unit>
        get() = invalidateSendButtonRelay

    val sendFeedbackViaEmailRelay: PublishRelay<Intent>
        get() = emailIntentRelay

    /**
     * observeOn is needed because sendFeedback accepts states from the io coroutine, while
     * subscribers expect main-thread delivery.
     */
    val feedbackSendingStateObservable: Observable<FeedbackSendingState>
        get() = sendingStateRelay.observeOn(AndroidSchedulers.mainThread())

    fun resetState() {
        sendingStateRelay.accept(FeedbackSendingState.IDLE)
    }

    private fun sendFeedbackViaEmail(type: String,
                                     subject: String,
                                     message: String) {
        // The body is the user's message followed by the diagnostic block from buildEmailBody,
        // with type deciding its feedback or bug line.
        val intent = EmailIntentCreator().createEmailIntent("support@app.example", subject, buildEmailBody(type, message))
        emailIntentRelay.accept(intent)
    }

    /**
     * Returns the launched Job. The state goes to SENDING and then SENT; any Exception from the
     * service call leads either to SENDING_VIA_EMAIL plus an e-mail intent when connected, or to
     * ERROR when not.
     */
    fun sendFeedback(subject: String,
                     name: String,
                     email: String,
                     feedback: String,
                     ticketTypeId: String) = launch(io) {
        sendingStateRelay.accept(FeedbackSendingState.SENDING)

        try {
            // Version is sent as name(code): versionName 2.1 with versionCode 210 gives 2.1(210).
            // A null country becomes an empty string, a null device id becomes unknown, and
            // premium is sent as 1 or 0.
            service.sendUserFeedback(ticketTypeId,
                subject,
                name,
                email,
                countrySettings.name ?: "",
                localeHelper.translated,
                feedback,
                "${buildConfigInfoProvider.versionName}(${buildConfigInfoProvider.versionCode})",
                Build.VERSION.RELEASE,
                deviceType.deviceName,
                Amplitude.getInstance().deviceId ?: amplitudeUnknownId,
                if (buildConfigInfoProvider.isAlohaTurbo()) "androidTurbo" else buildConfigInfoProvider.getVersionType().type,
                if (premiumInfoProvider.isPremiumActive()) "1" else "0")

            sendingStateRelay.accept(FeedbackSendingState.SENT)
        } catch (e: Exception) {
            e.printStackTrace()

            // When online, fall back to letting the user send the feedback by e-mail
            if (Connectivity.isConnected(applicationContextProvider.context())) {
                sendingStateRelay.accept(FeedbackSendingState.SENDING_VIA_EMAIL)
                sendFeedbackViaEmail(ticketTypeId, subject, feedback)
            } else {
                sendingStateRelay.accept(FeedbackSendingState.ERROR)
            }
        }
    }

    private fun buildEmailBody(type: String,
                               message: String): String {
        // Layout is the message, a --- separator, then one key: value line per diagnostic; only
        // the last line has no trailing newline.
        val builder = StringBuilder()

        builder.append(message)
        builder.append("\n\n---\n\n")
        builder.append("Information for customer support specialist:\n")
        builder.append("version: ${buildConfigInfoProvider.versionName}(${buildConfigInfoProvider.versionCode})\n")

        builder.append("platform: ${buildConfigInfoProvider.getVersionType().type}\n")

        builder.append("osversion: ${Build.VERSION.RELEASE}\n")
        builder.append("devicetype: ${deviceType.deviceName}\n")
        builder.append("country: ${countrySettings.name}\n")
        builder.append("language: ${getDeviceLanguage(applicationContextProvider.context())}\n")
        builder.append("support_user_id: ${getAmplitudeDeviceId()}\n")
        builder.append("premium: ${if (premiumInfoProvider.isPremiumActive()) "yes" else "no"}\n")
        builder.append("feedback type: ${if (type == FEEDBACK_TYPE_CODE) "feedback" else "bug"}\n")
        builder.append("sent via email: yes")

        return builder.toString()
    }

    private fun getAmplitudeDeviceId(): String {
        // With the UX improvement program off, the e-mail reports disabled instead of the
        // Amplitude id.
        if (!preferences.isUxImprovementProgramEnabled()) {
            return amplitudeDisabledId
        }

        return Amplitude.getInstance().deviceId ?: amplitudeUnknownId
    }

    private fun getDeviceLanguage(context: Context): String {
        val languageName: String

        // Configuration.locales exists from API 24 (N); older versions only offer the single
        // locale field. Index 0 is the primary locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The name is rendered in English whatever the device language, so a German locale
            // yields German, lowercased below to german.
            languageName = context.resources.configuration.locales[0].getDisplayLanguage(Locale("en"))
        } else {
            languageName = context.resources.configuration.locale.getDisplayLanguage(Locale("en"))
        }

        // A locale with no language gives an empty display name, which is reported as unknown.
        return languageName.toLowerCase().ifEmpty { amplitudeUnknownId }
    }

    /**
     * Required by TextWatcher; nothing is done before or during an edit.
     */
    override fun beforeTextChanged(s: CharSequence?,
                                   start: Int,
                                   count: Int,
                                   after: Int) {
    }

    override fun onTextChanged(s: CharSequence?,
                               start: Int,
                               before: Int,
                               count: Int) {
    }

    /**
     * Runs after every change in any field this watcher is attached to, so the send button is
     * re-checked once per edit.
     */
    override fun afterTextChanged(s: Editable?) {
        invalidateSendButtonRelay.accept(Unit)
    }
}
