/*
 * String constants naming the event types that TaboolaMobileEvent accepts through @EventType;
 * DEFAULT has the same value as EventQueue's persisted mobile tag.
 */
package com.taboola.android.global_components.eventsmanager;

import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
@Keep
public @interface EventType {

    String DEFAULT = "mobile";

    String GENERIC = "Generic";

    String SUMMARY_RENDER = "SummaryRender";

    String READ_MORE_CLICK = "ReadMoreClick";

    String NEWSROOM = "newsroom";
}
