/*
 * Reads the device advertising ID and its limit-ad-tracking flag by binding to the service in
 * package com.google.android.gms and calling it through raw binder transactions. Construction
 * loads the last cached ID from shared preferences, then starts a background refresh that updates
 * the volatile fields, writes the new ID back to the cache and optionally reports to a callback on
 * the main thread. AdvertisingConnection hands the bound IBinder from the connection callback to
 * the waiting worker thread, and AdvertisingInterface turns that binder into the two calls needed.
 */
package com.taboola.android.global_components.advertisingid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.taboola.android.global_components.TaboolaContextManager;
import com.taboola.android.utils.Logger;
import com.taboola.android.utils.SharedPrefUtil;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class AdvertisingIdInfo {

    public static final String TAG = AdvertisingIdInfo.class.getSimpleName();

    /**
     * Volatile because the refresh thread writes these while callers on other threads read them.
     */
    public volatile String mAdvertisingId;
    public volatile boolean mIsLimitedAdTrackingEnabled;

    /**
     * The cached ID is set before the refresh starts, so getAdvertisingId can return a stored
     * value before the new lookup finishes.
     */
    public AdvertisingIdInfo(Context applicationContext) {
        init(applicationContext);
    }

    /**
     * @hide
     */
    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // The worker blocks on the binder queue until onServiceConnected runs, and Android
        // delivers that callback on the main thread, so waiting on the main thread would never
        // return.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }

        // validate google play is available
        try {
            // getPackageInfo throws when the package com.android.vending is not installed; the
            // exception is logged and rethrown so the caller sees the failure.
            PackageManager packageManager = context.getPackageManager();
            packageManager.getPackageInfo("com.android.vending", 0);
        } catch(Exception e) {
            Logger.e(TAG, "Failed to get AdvertisingIdInfo", e);
            throw e;
        }

        AdvertisingConnection connection = new AdvertisingConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        // A false result means nothing was bound, so the method fails without waiting on the
        // queue.
        if(!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            Logger.e(TAG, "bindService fail");
            throw new IOException("Google Play connection failed");
        }
        try {
            // getBinder blocks until the connection callback has put the binder into the queue.
            AdvertisingInterface adInterface = new AdvertisingInterface(connection.getBinder());
            // Makes two separate binder calls on the same binder, one for the ID and one for the
            // flag.
            return new AdInfo(adInterface.getId(), adInterface.isLimitAdTrackingEnabled(true));
        } catch(Exception e) {
            Logger.e(TAG, "Failed ot get AdvertisingIdInfo", e);
            throw e;
        }
        finally {
            // Runs on success and on failure, so the binding is always released once bindService
            // has succeeded.
            context.unbindService(connection);
        }
    }

    private String getCachedAdvertisingId(Context context) {
        // A null context gives an empty ID instead of a failure.
        if (context == null) {
            Logger.e(TAG, "getCachedAdvertisingId, context is null ", new Exception());
            return "";
        }
        return SharedPrefUtil.getCachedAdvertisingId(context);
    }

    private void init(Context context) {
        Log.d(TAG, "init called");
        mAdvertisingId = getCachedAdvertisingId(context);
        updateAdvertisingIdAsync(context);
    }

    public String getAdvertisingId() {
        // When the in-memory ID is still empty, falls back to shared preferences; with a null
        // application context this gives "".
        if(TextUtils.isEmpty(mAdvertisingId)) {
            Logger.d(TAG, "getAdvertisingId: " + getCachedAdvertisingId(TaboolaContextManager.getInstance().getApplicationContext()));
            return getCachedAdvertisingId(TaboolaContextManager.getInstance().getApplicationContext());
        }
        Logger.d(TAG, "getAdvertisingId: " + mAdvertisingId);
        return mAdvertisingId;
    }

    public boolean isLimitedAdTrackingEnabled() {
        return mIsLimitedAdTrackingEnabled;
    }

    public void updateAdvertisingIdAsync(final Context context) {
        updateAdvertisingIdAsync(context, null);
    }

    public void updateAdvertisingIdAsync(final Context context, @Nullable final AdvertisingIdCallback callback) {
        Logger.d(TAG, "updateAdvertisingIdAsync :: called");
        // Each call starts its own thread, so two quick calls run two lookups and the later one to
        // finish wins.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The Handler is tied to the main looper, so the callback always runs on the main
                // thread.
                final Handler callbackHandler = new Handler(context.getMainLooper());
                try {
                    AdInfo adInfo = AdvertisingIdInfo.getAdvertisingIdInfo(context);
                    final String advertisingId = adInfo.getId();
                    Logger.d(TAG, "updateAdvertisingIdAsync :: advertisingId = " + advertisingId);
                    // The flag is written before the ID, and the cache is written last.
                    mIsLimitedAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
                    mAdvertisingId = advertisingId;
                    SharedPrefUtil.setCachedAdvertisingId(context, advertisingId);
                    callbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onIdRetrieved(advertisingId);
                            }
                        }
                    });
                }
                catch (Exception e) {
                    // On any failure the previous fields and cached ID are left as they were.
                    Logger.d(TAG, "updateAdvertisingIdAsync :: failed");
                    Logger.e(TAG, "updateAdvertisingIdAsync :: failed", e);
                    callbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onIdUnavailable();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * @hide
     */
    public static final class AdInfo {
        public final String advertisingId;
        public final boolean limitAdTrackingEnabled;

        public AdInfo(String advertisingId, boolean limitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return this.advertisingId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return this.limitAdTrackingEnabled;
        }
    }

    /**
     * @hide
     */
    public static final class AdvertisingConnection implements ServiceConnection {
        public boolean retrieved = false;
        /**
         * Capacity 1 matches the single binder each connection hands over.
         */
        public final LinkedBlockingQueue<IBinder> queue = new LinkedBlockingQueue<>(1);

        private AdvertisingConnection() {
        }

        /**
         * Runs on the main thread; put only blocks if a binder is already waiting in the queue.
         */
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                this.queue.put(service);
            } catch (InterruptedException localInterruptedException) {
                Logger.e(TAG, "AdvertisingConnection | OnServiceConnected ", localInterruptedException);
            }
        }

        public void onServiceDisconnected(ComponentName name) {
        }

        /**
         * One-shot: a second call throws IllegalStateException rather than waiting on an empty
         * queue.
         */
        public IBinder getBinder() throws InterruptedException {
            if (this.retrieved)
                throw new IllegalStateException();
            this.retrieved = true;
            return this.queue.take();
        }
    }

    /**
     * @hide
     */
    public static final class AdvertisingInterface implements IInterface {
        public IBinder binder;

        public AdvertisingInterface(IBinder pBinder) {
            binder = pBinder;
        }

        public IBinder asBinder() {
            return binder;
        }

        /**
         * Sends transaction 1 with the interface token and reads back a string; both parcels are
         * recycled even when the call throws.
         */
        public String getId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String id;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(1, data, reply, 0);
                // Rethrows any exception the remote side wrote into the reply before the result is
                // read.
                reply.readException();
                id = reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
            return id;
        }

        public boolean isLimitAdTrackingEnabled(boolean paramBoolean) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean limitAdTracking;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // The boolean is sent as an int, 1 for true and 0 for false.
                data.writeInt(paramBoolean ? 1 : 0);
                binder.transact(2, data, reply, 0);
                reply.readException();
                // Any non-zero reply reads as true, for example 1 or 2.
                limitAdTracking = 0 != reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }
            return limitAdTracking;
        }
    }

    public interface AdvertisingIdCallback {
        void onIdRetrieved(String advertisingId);
        void onIdUnavailable();
    }

}
