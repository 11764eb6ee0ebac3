// Stand-in for MayI (com.thanosfisherman.mayi, not served): a small runtime-permission wrapper on the
// in-tree IPermissionBuilder. Granted permissions answer at once; otherwise the rationale (if any and
// the system asks for one) gets a token, and the system request runs through a headless fragment of
// the FragmentActivity, whose result is handed to onResult.
package com.thanosfisherman.mayi;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class MayI implements IPermissionBuilder.Permission {
    private static final int REQUEST_CODE = 1000;
    private final Activity activity;

    private MayI(Activity activity) {
        this.activity = activity;
    }

    public static MayI withActivity(@NonNull Activity activity) {
        return new MayI(activity);
    }

    @NonNull
    @Override
    public IPermissionBuilder.SinglePermissionBuilder withPermission(@NonNull String permission) {
        return new Single(new Request(activity, new String[]{permission}));
    }

    @NonNull
    @Override
    public IPermissionBuilder.MultiPermissionBuilder withPermissions(@NonNull String... permissions) {
        return new Multi(new Request(activity, permissions));
    }

    private static final class Request {
        final Activity activity;
        final String[] permissions;
        Function1<? super PermissionBean[], Unit> onResult;
        Function2<? super PermissionBean[], ? super PermissionToken, Unit> onRationale;
        Function1<? super Exception, Unit> onError;

        Request(Activity activity, String[] permissions) {
            this.activity = activity;
            this.permissions = permissions;
        }

        void check() {
            try {
                PermissionBean[] beans = beans(null);
                boolean allGranted = true;
                boolean needRationale = false;
                for (PermissionBean bean : beans) {
                    allGranted &= bean.isGranted();
                    needRationale |= !bean.isGranted()
                            && ActivityCompat.shouldShowRequestPermissionRationale(activity, bean.getSimpleName());
                }
                if (allGranted) {
                    answer(beans);
                } else if (needRationale && onRationale != null) {
                    onRationale.invoke(beans, new PermissionToken() {
                        @Override
                        public void continuePermissionRequest() {
                            ask();
                        }

                        @Override
                        public void skipPermissionRequest() {
                            answer(beans(new int[0]));
                        }
                    });
                } else {
                    ask();
                }
            } catch (Exception e) {
                if (onError != null) onError.invoke(e);
            }
        }

        /** With results null the current state is read; else each entry not granted by them is denied. */
        PermissionBean[] beans(int[] results) {
            PermissionBean[] beans = new PermissionBean[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                boolean granted = results == null
                        ? ContextCompat.checkSelfPermission(activity, permissions[i]) == PackageManager.PERMISSION_GRANTED
                        : i < results.length && results[i] == PackageManager.PERMISSION_GRANTED;
                boolean permanentlyDenied = results != null && results.length > 0 && !granted
                        && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
                beans[i] = new PermissionBean(permissions[i], granted, permanentlyDenied);
            }
            return beans;
        }

        void answer(PermissionBean[] beans) {
            if (onResult != null) onResult.invoke(beans);
        }

        void ask() {
            if (!(activity instanceof FragmentActivity)) {
                if (onError != null) onError.invoke(new IllegalStateException("A FragmentActivity is needed to ask for permissions"));
                return;
            }
            RequestFragment fragment = new RequestFragment();
            fragment.request = this;
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                    .add(fragment, "MayI").commitNowAllowingStateLoss();
            fragment.requestPermissions(permissions, REQUEST_CODE);
        }
    }

    public static final class RequestFragment extends Fragment {
        Request request;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (request != null) {
                request.answer(request.beans(grantResults));
                request = null;
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    private static final class Single implements IPermissionBuilder.SinglePermissionBuilder {
        private final Request request;

        Single(Request request) {
            this.request = request;
        }

        @NonNull
        @Override
        public IPermissionBuilder.SinglePermissionBuilder onResult(@NonNull Function1<? super PermissionBean, Unit> response) {
            request.onResult = beans -> response.invoke(beans[0]);
            return this;
        }

        @NonNull
        @Override
        public IPermissionBuilder.SinglePermissionBuilder onRationale(@NonNull Function2<? super PermissionBean, ? super PermissionToken, Unit> rationale) {
            request.onRationale = (beans, token) -> rationale.invoke(beans[0], token);
            return this;
        }

        @NonNull
        @Override
        public IPermissionBuilder onErrorListener(@NonNull Function1<? super Exception, Unit> errorListener) {
            request.onError = errorListener;
            return this;
        }

        @Override
        public void check() {
            request.check();
        }
    }

    private static final class Multi implements IPermissionBuilder.MultiPermissionBuilder {
        private final Request request;

        Multi(Request request) {
            this.request = request;
        }

        @NonNull
        @Override
        public IPermissionBuilder.MultiPermissionBuilder onResult(@NonNull Function1<? super PermissionBean[], Unit> response) {
            request.onResult = response;
            return this;
        }

        @NonNull
        @Override
        public IPermissionBuilder.MultiPermissionBuilder onRationale(@NonNull Function2<? super PermissionBean[], ? super PermissionToken, Unit> rationale) {
            request.onRationale = rationale;
            return this;
        }

        @NonNull
        @Override
        public IPermissionBuilder onErrorListener(@NonNull Function1<? super Exception, Unit> errorListener) {
            request.onError = errorListener;
            return this;
        }

        @Override
        public void check() {
            request.check();
        }
    }
}
