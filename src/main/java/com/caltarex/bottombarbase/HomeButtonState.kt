/*
 * Names the two states of the home button, HOME and FORWARD.
 */
package com.caltarex.bottombarbase

enum class HomeButtonState {
    HOME,
    FORWARD
}
