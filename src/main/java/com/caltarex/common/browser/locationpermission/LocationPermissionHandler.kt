/*
 * Asks the user to let a web page use the device location. A rationale dialog comes first, and
 * only its Allow button starts the runtime fine-location check, whose grant result flows back as a
 * Boolean. requestLocationPermissions adapts that Boolean to a WebView geolocation callback for
 * one origin. Both steps need the DialogPresenter to return a builder; when a factory returns
 * null, the caller gets false straight away.
 */
package com.caltarex.common.browser.locationpermission

import android.Manifest
import android.webkit.GeolocationPermissions
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.caltarex.common.R
import com.caltarex.common.browser.presentation.dialogpresenter.DialogPresenter
import com.caltarex.common.browser.presentation.dialogpresenter.present
import com.thanosfisherman.mayi.PermissionBean
import com.thanosfisherman.mayi.PermissionToken

class LocationPermissionHandler(private val dialogPresenter: DialogPresenter) {

    fun checkFineLocationPermission(callback: (Boolean) -> Unit) {
        // When createMayI returns null the chain yields null, so the also block sees null and
        // reports callback(false) here.
        dialogPresenter.createMayI()
            ?.withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
            ?.onRationale(ContinuePermissionAction.INSTANCE)
            ?.onResult(PermissionResultCallback(callback))
            .also {
                if (it == null) {
                    callback(false)
                }
            }
            ?.check()
    }

    /**
     * Allow does not grant anything by itself: it starts checkFineLocationPermission with the same
     * callback, so the value delivered is the system permission result, while Deny delivers false.
     */
    fun showLocationRationaleDialog(callback: (Boolean) -> Unit) {
        dialogPresenter.createDialogBuilder()
            ?.title(R.string.title_warning)
            ?.content(R.string.permission_rationale_web_location)
            ?.positiveText(R.string.button_allow)
            ?.negativeText(R.string.button_deny)
            ?.onPositive { _, _ -> checkFineLocationPermission(callback) }
            ?.onNegative(DenyCallback(callback))
            .also {
                // As above, a null builder reaches this block, so callback(false) fires when no
                // presenter is attached.
                if (it == null) {
                    callback(false)
                }
            }
            ?.present(dialogPresenter)
    }

    /**
     * The WebView callback is answered through the rationale dialog, so the page learns the
     * decision only after the user taps a button or no presenter is available.
     */
    fun requestLocationPermissions(origin: String, callback: GeolocationPermissions.Callback) {
        showLocationRationaleDialog(GeolocationCallbackInvoker(callback, origin))
    }

    private class DenyCallback(private val callback: (Boolean) -> Unit) : MaterialDialog.SingleButtonCallback {
        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
            callback(false)
        }
    }

    private class PermissionResultCallback(private val callback: (Boolean) -> Unit) : Function1<PermissionBean, Unit> {
        /**
         * The permission result is passed straight through, so the callback sees true only when
         * the fine-location permission is granted.
         */
        override operator fun invoke(permissionBean: PermissionBean) = callback(permissionBean.isGranted)
    }

    private class GeolocationCallbackInvoker(private val callback: GeolocationPermissions.Callback,
                                             private val origin: String) : Function1<Boolean, Unit> {
        /**
         * The same flag is used for allow and retain, so a granted origin is remembered while a
         * denial is not retained and the page can ask again.
         */
        override operator fun invoke(isGranted: Boolean) = callback.invoke(origin, isGranted, isGranted)
    }

    /**
     * This rationale handler always continues the request with no UI of its own, so the system
     * prompt follows the app's rationale dialog directly; the private constructor keeps it to the
     * single INSTANCE.
     */
    private class ContinuePermissionAction private constructor() : Function2<PermissionBean, PermissionToken, Unit> {
        override operator fun invoke(bean: PermissionBean, token: PermissionToken) {
            token.continuePermissionRequest()
        }

        companion object {
            val INSTANCE = ContinuePermissionAction()
        }

    }
}
