/*
 * Base for the Kibana reports: it holds the SDK version and timestamp and the key names subclasses
 * use to write them.
 */
package com.taboola.android.global_components.network.requests.kibana;

public abstract class KibanaRequest {

public static final String KIBANA_KEY_VERIFIER_SDK_VERSION = "sdk_version";
public static final String KIBANA_KEY_VERIFIER_TIMESTAMP = "timestamp";

public String sdkVer;
public String timestamp;

public KibanaRequest(String sdkVersion, String timestamp) {
   this.sdkVer = sdkVersion;
   this.timestamp = timestamp;
}

}
