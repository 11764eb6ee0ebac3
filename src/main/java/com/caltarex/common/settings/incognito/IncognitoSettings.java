/*
 * Reads and writes the incognito flag through two separate setters.
 */
package com.caltarex.common.settings.incognito;

public interface IncognitoSettings {
    boolean isIncognito();
    void setIncognito(boolean incognito);
    void setIncognitoQuietly(boolean incognito);
}
