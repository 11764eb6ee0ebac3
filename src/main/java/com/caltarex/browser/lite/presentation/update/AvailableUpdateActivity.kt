/*
 * Shows the update-available screen, with a subtitle naming the app and two buttons that both
 * report to this activity's onClick. Dependencies are injected at the start of onCreate, before
 * the subtitle is built from stringProvider. Skip fades both buttons, and only the end of the skip
 * button's fade shows a toast and starts the main activity. Install hands off to
 * updateManager.completeUpdate.
 */
package com.caltarex.browser.lite.presentation.update

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.caltarex.browser.lite.R
import com.caltarex.browser.lite.presentation.launcher.MainActivityStarter
import com.caltarex.common.extensions.setStatusBarColor
import com.caltarex.common.managers.update.UpdateManager
import com.caltarex.di.StringProvider
import com.ioc.Ioc
import javax.inject.Inject

class AvailableUpdateActivity : AppCompatActivity(), View.OnClickListener {

    @Inject
    lateinit var stringProvider: StringProvider

    @Inject
    lateinit var updateManager: UpdateManager

    @Inject
    lateinit var mainActivityStarter: MainActivityStarter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the subtitle below reads stringProvider, because the lateinit fields
        // stay unset until injection.
        Ioc.inject(this)
        setStatusBarColor(R.color.black)
        setContentView(R.layout.activity_available_update)
        findViewById<TextView>(R.id.skipUpdateButton).setOnClickListener(this)
        findViewById<TextView>(R.id.installUpdateButton).setOnClickListener(this)
        findViewById<TextView>(R.id.subtitle).text = stringProvider.getString(R.string.app_update_available_subtitle, stringProvider.getString(R.string.application_name))
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.skipUpdateButton -> {
                // Both buttons fade over 200 ms, but only this animation carries an end action, so
                // the toast and the main screen appear after the fade.
                findViewById<TextView>(R.id.skipUpdateButton).animate()
                    .alpha(0f)
                    .setDuration(200)
                    .withEndAction {
                        Toast.makeText(this, R.string.app_update_postponed_toast, Toast.LENGTH_LONG).show()
                        mainActivityStarter.startMainActivity(this, null, true)
                    }
                    .start()

                findViewById<TextView>(R.id.installUpdateButton).animate()
                    .alpha(0f)
                    .setDuration(200)
                    .start()
            }
            R.id.installUpdateButton -> {
                updateManager.completeUpdate()
            }
        }
    }
}
