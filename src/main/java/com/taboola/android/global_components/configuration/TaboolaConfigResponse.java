package com.taboola.android.global_components.configuration;

import com.taboola.lightnetwork.protocols.http.HttpResponse;

/**
 * Result of a remote configuration fetch; at most one method is called per fetch attempt.
 */
public interface TaboolaConfigResponse {

    /**
     * Taboola config success callback.
     *
     * @param response The configuration response.
     */
    void onSuccess(HttpResponse response);

    /**
     * Taboola config failure callback.
     *
     * @param configError The configuration error.
     */
    void onFail(ConfigError configError);
}
