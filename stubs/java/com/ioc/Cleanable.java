// Stand-in for the com.ioc runtime (not served): a singleton that drops its state when its holder is cleared.
package com.ioc;

public interface Cleanable {
    void onCleared();
}
