/*
 * Holds the screen's single navigation argument and converts it to and from a Bundle under the key
 * "isFromNewsHeader".
 */
package com.caltarex.browser.lite.presentation.settings

import android.os.Bundle
import androidx.navigation.NavArgs

data class NewsSettingsFragmentArgs(
	val isFromNewsHeader: Boolean = false
) : NavArgs {
	fun toBundle(): Bundle {
		val result = Bundle()
		result.putBoolean("isFromNewsHeader", this.isFromNewsHeader)
		return result
	}

	companion object {
		@JvmStatic
		fun fromBundle(bundle: Bundle): NewsSettingsFragmentArgs {
			bundle.setClassLoader(NewsSettingsFragmentArgs::class.java.classLoader)
			val __isFromNewsHeader : Boolean
			// A missing key yields false, the same as the constructor default, so an empty Bundle
			// gives NewsSettingsFragmentArgs().
			if (bundle.containsKey("isFromNewsHeader")) {
				__isFromNewsHeader = bundle.getBoolean("isFromNewsHeader")
			} else {
				__isFromNewsHeader = false
			}
			return NewsSettingsFragmentArgs(__isFromNewsHeader)
		}
	}
}
