/*
 * Lists the stages of a feedback submission that the fragment displays.
 */
package com.caltarex.feedback

enum class FeedbackSendingState {
    IDLE,
    SENDING,
    SENT,
    ERROR,
    SENDING_VIA_EMAIL
}
