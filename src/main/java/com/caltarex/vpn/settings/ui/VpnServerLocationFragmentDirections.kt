/*
 * Builds the navigation action from the server location screen to the request screen, carrying the
 * available countries as a string array in its arguments.
 */
package com.caltarex.vpn.settings.ui

import android.os.Bundle
import androidx.navigation.NavDirections
import com.caltarex.vpn.R
import java.util.Arrays

class VpnServerLocationFragmentDirections private constructor() {
  private class RequestFragmentAction(
    val availableCountries: Array<String>
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_vpnServerLocationFragment_to_vpnServerLocationRequestFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // Stores the array under the "availableCountries" key in a fresh bundle on each call.
      result.putStringArray("availableCountries", this.availableCountries)
      return result
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is RequestFragmentAction) return false
      // Arrays compare by identity here, so only actions that share one array instance are equal,
      // while hashCode hashes the contents.
      if (this.availableCountries != other.availableCountries) return false
      return true
    }

    override fun hashCode(): Int {
      return Arrays.hashCode(availableCountries)
    }

    override fun toString(): String {
      return "ActionVpnServerLocationFragmentToVpnServerLocationRequestFragment(availableCountries=${availableCountries.contentToString()})"
    }
  }

  companion object {
    /**
     * This is the only way to get the action from outside, since the action class is private.
     */
    fun actionVpnServerLocationFragmentToVpnServerLocationRequestFragment(
      availableCountries: Array<String>
    ): NavDirections = RequestFragmentAction(availableCountries)
  }
}
