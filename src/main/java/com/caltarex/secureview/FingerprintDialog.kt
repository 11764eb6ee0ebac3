/*
 * Shows a white fingerprint prompt dialog with a Cancel button, closable by touching outside it.
 * The material dialog base's builder is configured once, at construction. The custom content is
 * inflated from a layout under the alert dialog theme, and setErrorState later switches that
 * content's icon and message to an error look. Dismissal, cancellation and the negative button
 * each notify the delegate.
 */
package com.caltarex.secureview

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import com.caltarex.common.dialogs.BaseCustomViewMaterialDialog
import com.caltarex.common.weak
import com.caltarex.passcodeview.R

class FingerprintDialog(context: Context) : BaseCustomViewMaterialDialog(context) {
	private val dismissableDelegate = weak<FingerprintDialogDismissable?>()
	var delegate: FingerprintDialogDismissable? by dismissableDelegate

	init {
		builder
			.title(R.string.fingerprint_dialog_title)
			.backgroundColor(Color.WHITE)
			.customView(dialogView, true)
			.negativeText(R.string.button_cancel)
			.canceledOnTouchOutside(true)
			.dismissListener(DialogInterface.OnDismissListener { delegate?.onFingerprintDialogDismissed()  })
			.cancelListener(DialogInterface.OnCancelListener { delegate?.onFingerprintDialogDismissed()  })
			.onNegative { _, _ -> delegate?.onFingerprintDialogDismissed()  }
	}

	@get:SuppressLint("InflateParams")
	override val dialogContentView: View
		get() {
			// The theme wrapper styles the inflated layout, and the null parent means no parent
			// layout params are applied.
			val inflater = LayoutInflater.from(ContextThemeWrapper(context, R.style.AlertDialogTheme))
			val view = inflater.inflate(R.layout.dialog_fingerprint, null)
			return view
		}

	/**
	 * Only changes the icon and message in place; the dialog stays open.
	 */
	fun setErrorState() {
		dialogView.findViewById<ImageView>(R.id.fingerprint_icon).setImageResource(R.drawable.ic_error_fingerprint)
		dialogView.findViewById<TextView>(R.id.fingerprint_message_label).setText(R.string.fingerprint_dialog_error)
	}
}
