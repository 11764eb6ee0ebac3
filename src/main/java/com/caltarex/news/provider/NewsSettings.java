/*
 * Reads and writes the news country code, which is never null.
 */
package com.caltarex.news.provider;

import androidx.annotation.NonNull;

public interface NewsSettings {
    @NonNull String getNewsCountryCode();
    void setNewsCountryCode(@NonNull String newsCountryCode);
}
