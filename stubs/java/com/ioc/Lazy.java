// Stand-in for the com.ioc runtime (not served): a dependency built on its first get().
package com.ioc;

public interface Lazy<T> {
    T get();

    boolean isInitialized();
}
