/*
 * Holds one shared Retrofit, built on the first get from the shared string provider and the shared
 * Gson, and dropped by onCleared. get builds only while the field is null, so a new shared Gson
 * reaches Retrofit only after onCleared is called here as well.
 */
package retrofit2;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.lite.di.RestModule;
import com.caltarex.browser.lite.services.AlohaStringProviderSingleton;
import com.google.gson.GsonSingleton;

@Keep
public final class RetrofitSingleton {
    public static final RetrofitSingleton instance = new RetrofitSingleton();
    public static Retrofit singleton;

    @Keep
    @NonNull
    public static final Retrofit get() {
        Retrofit tmp = singleton;
        if (tmp != null) {
            return tmp;
        } else {
            // Takes Gson through GsonSingleton, so it reuses the cached instance or creates that
            // one first.
            Retrofit retrofit = RestModule.provideRetrofit(AlohaStringProviderSingleton.get(), GsonSingleton.get());
            singleton = retrofit;
            return retrofit;
        }
    }

    @Keep
    public static final void onCleared() {
        singleton = null;
    }
}
