/*
 * Defines a fluent permission builder: Permission takes one or several permission names and
 * returns a single or multi builder. On that builder, onResult and onRationale register callbacks
 * that receive PermissionBean values, and each setter returns its builder so calls can be chained.
 */
package com.thanosfisherman.mayi

interface IPermissionBuilder {

    interface Permission {
        fun withPermission(permission: String): SinglePermissionBuilder

        fun withPermissions(vararg permissions: String): MultiPermissionBuilder
    }

    /**
     * Both builders inherit this, so either one can register a handler that receives an Exception.
     */
    fun onErrorListener(errorListener: (Exception) -> Unit): IPermissionBuilder
    fun check()

    interface MultiPermissionBuilder : IPermissionBuilder {
        fun onResult(response: (Array<PermissionBean>) -> Unit): MultiPermissionBuilder
        // The rationale handler receives a PermissionToken alongside the beans.
        fun onRationale(rationale: (Array<PermissionBean>, PermissionToken) -> Unit): MultiPermissionBuilder
    }


    interface SinglePermissionBuilder : IPermissionBuilder {
        fun onResult(response: (PermissionBean) -> Unit): SinglePermissionBuilder
        fun onRationale(rationale: (PermissionBean, PermissionToken) -> Unit): SinglePermissionBuilder
    }
}
