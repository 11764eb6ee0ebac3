/*
 * Reports whether premium is purchased or active, and whether ads are disabled.
 */
package com.caltarex.common;

import androidx.annotation.Nullable;

public interface PremiumInfoProvider {

    boolean isPremiumPurchased();

    boolean isPremiumActive();

    boolean isPremiumRelatedPefsKey(@Nullable String prefsKey);

    boolean isAdsDisabled();

}
