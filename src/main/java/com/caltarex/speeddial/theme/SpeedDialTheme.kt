/*
 * Describes one speed-dial background theme, identified by its numeric id, and loads theme images
 * from app storage. The companion helpers load either the user's own image or a premium theme
 * image. Both image helpers return null when the file is absent or when reading it throws.
 */
package com.caltarex.speeddial.theme

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.caltarex.common.utils.BaseFsUtils
import com.caltarex.di.ApplicationContextProvider
import com.caltarex.di.StringProvider
import java.io.File

class SpeedDialTheme(
    val id: Int,
    val titleResId: Int,
    val drawableResId: Int,
    val previewDrawableResId: Int,
    val stringProvider: StringProvider,
    val isPremiumTheme: Boolean = false,
    val premiumThemeImageUrl: String? = null
) {
    /**
     * Only id is compared, so two themes with the same id but different resources or premium flags
     * count as equal. hashCode returns the id to match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SpeedDialTheme

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id
    }

    override fun toString(): String {
        // The title is resolved through stringProvider on each call, so the result is the
        // localized title followed by "(id=3)" for theme 3.
        return "${stringProvider.getString(titleResId)}(id=$id)"
    }

    // The user's own background theme has id 0
    val isUserTheme: Boolean
        get() = id == 0

    companion object {
        const val USER_IMAGE_FILE_NAME = "theme_background.webp"
        const val PREMIUM_THEMES_FOLDER_NAME = "premiumthemes"

        fun getUserImageBitmap(fsUtils: BaseFsUtils): Bitmap? {
            return try {
                val internalFilePath = fsUtils.getInternalFilePath(USER_IMAGE_FILE_NAME)
                if (fsUtils.exists(internalFilePath)) {
                    // decodeFile itself returns null for a file it cannot decode.
                    BitmapFactory.decodeFile(internalFilePath)
                } else {
                    null
                }
            } catch (ignore: Throwable) {
                null
            }
        }

        fun getPremiumThemesFolder(contextProvider: ApplicationContextProvider): File {
            // The folder sits under the app's internal filesDir and is created here when absent.
            val premiumThemeFolder = File(contextProvider.context().filesDir, PREMIUM_THEMES_FOLDER_NAME)
            if (premiumThemeFolder.exists().not()) {
                premiumThemeFolder.mkdirs()
            }
            return premiumThemeFolder
        }

        fun getPremiumThemeImageBitmap(themeId: Int, contextProvider: ApplicationContextProvider, fsUtils: BaseFsUtils): Bitmap? {
            return try {
                // Each premium image is stored as <themeId>.png in that folder, so theme 7 is read
                // from premiumthemes/7.png.
                val premiumThemeImagePath = File(getPremiumThemesFolder(contextProvider), "$themeId.png").toString()
                if (fsUtils.exists(premiumThemeImagePath)) {
                    BitmapFactory.decodeFile(premiumThemeImagePath)
                } else {
                    null
                }
            } catch (ignore: Throwable) {
                null
            }
        }
    }
}
