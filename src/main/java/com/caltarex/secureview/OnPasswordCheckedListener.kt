/*
 * SecureDialog implements this to learn when its secure view's password check succeeds.
 */
package com.caltarex.secureview

interface OnPasswordCheckedListener {
	fun onPasswordCheckedSuccess(forType: Int)
}
