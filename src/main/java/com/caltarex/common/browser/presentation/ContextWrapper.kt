/*
 * Builds a context whose resources use a given locale and its layout direction. The result is
 * wrapped in this class so an activity can attach it as its base context.
 */
package com.caltarex.common.browser.presentation

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import java.util.Locale

class ContextWrapper(base: Context) : android.content.ContextWrapper(base) {

    companion object {
        fun wrap(context: Context, newLocale: Locale): ContextWrapper {
            var context = context
            val res = context.resources
            val configuration: Configuration = res.getConfiguration()

            // On N and later, the process-wide default LocaleList and the configuration's locale
            // list are also set to the single new locale, so both agree. Older versions only set
            // the single locale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                configuration.setLayoutDirection(newLocale)
                configuration.setLocale(newLocale)

                LocaleList.setDefault(LocaleList(newLocale))
                configuration.setLocales(LocaleList(newLocale))

                context = context.createConfigurationContext(configuration)
            } else {
                configuration.setLayoutDirection(newLocale)
                configuration.setLocale(newLocale)

                context = context.createConfigurationContext(configuration)
            }

            return ContextWrapper(context)
        }
    }
}
