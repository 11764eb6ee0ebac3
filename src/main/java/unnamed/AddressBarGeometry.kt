package unnamed

/**
 * Sizes of the speed dial address bar as it scrolls between its resting place and the top.
 */
class AddressBarGeometry(
    val maxMargin: Int,
    expandedHeight: Int,
    val collapsedHeight: Int,
    val initialTranslationY: Int,
    val shadowInitialTranslationY: Int,
    val shadowTranslationOffset: Int,
    val shadowHeightOffset: Int
) {
    val expandedHeight: Float = expandedHeight.toFloat()
}
