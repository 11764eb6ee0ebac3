/*
 * Equips a ShowEngagementNotificationWorker with a newly built EngagementNotificationManager each
 * time inject runs.
 */
package com.caltarex.browser.lite.services.engagement;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.lite.di.ApplicationModuleKt;
import com.caltarex.browser.lite.services.AlohaStringProviderSingleton;
import com.caltarex.common.service.localnotification.EngagementNotificationTextProvider;

@Keep
public final class ShowEngagementNotificationWorkerInjector {
    private final void injectEngagementNotificationManagerInEngagementNotificationManager(@NonNull ShowEngagementNotificationWorker showEngagementNotificationWorker) {
        // The manager wraps a notification builder from ApplicationModuleKt. That builder receives
        // the application context, an EngagementNotificationTextProvider over the string provider,
        // and the string provider itself, so AlohaStringProviderSingleton.get() is called once for
        // each use.
        showEngagementNotificationWorker.engagementNotificationManager = new EngagementNotificationManager(ApplicationModuleKt.provideEngagementNotificationBuilder(ApplicationModuleKt.context(), new EngagementNotificationTextProvider(AlohaStringProviderSingleton.get()), AlohaStringProviderSingleton.get()));
    }

    @Keep
    public final void inject(@NonNull ShowEngagementNotificationWorker showEngagementNotificationWorker) {
        injectEngagementNotificationManagerInEngagementNotificationManager(showEngagementNotificationWorker);
    }
}
