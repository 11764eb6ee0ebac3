package com.caltarex.speeddial

import com.caltarex.news.provider.NewsSettings
import com.caltarex.speeddial.theme.SpeedDialTheme

/**
 * News settings plus the chosen speed dial theme.
 */
interface SpeedDialSettings : NewsSettings {

    var speedDialTheme: SpeedDialTheme
}
