package com.caltarex.browser.lite

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.caltarex.stubs.ApiServer
import com.caltarex.stubs.SuggestServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The program's start (not a test): starts the replacement API and suggestion servers (stubs/server),
 * launches the manifest's launcher activity in Robolectric, follows each hand-off to the next activity,
 * and writes a text dump and a PNG of the last window to target/. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi") // a phone's density, so that the picture's small words can be read
class Start {

    @Test
    fun start() {
        val server = ApiServer().apply { start() }
        val suggestServer = SuggestServer().apply { start() }
        try {
            launch()
        } finally {
            suggestServer.shutdown()
            server.shutdown()
        }
    }

    private fun launch() {
        val activity = ProgramStart.launch()
        val window = activity.window.decorView
        File("target").mkdirs()
        File("target/start-window.txt").writeText(dump(window, ""))
        val bitmap = Bitmap.createBitmap(maxOf(window.width, 1), maxOf(window.height, 1), Bitmap.Config.ARGB_8888)
        window.draw(Canvas(bitmap))
        File("target/start-window.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("start: window of ${activity.javaClass.name} written to target/start-window.txt and .png")
    }

    private fun dump(view: View, indent: String): String {
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        val visibility = when (view.visibility) { View.GONE -> " gone"; View.INVISIBLE -> " invisible"; else -> "" }
        val line = "$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}$text$visibility " +
            "[${view.left},${view.top} ${view.width}x${view.height}]\n"
        val children = (view as? ViewGroup)?.let { group -> (0 until group.childCount).joinToString("") { dump(group.getChildAt(it), "$indent  ") } } ?: ""
        return line + children
    }
}
