package unnamed

object StringUtils {
    /**
     * The first character in title case, the rest as given; null and "" come back unchanged.
     */
    @JvmStatic
    fun capitalize(str: String?): String? =
        if (str.isNullOrEmpty()) str else Character.toTitleCase(str[0]) + str.substring(1)

    @JvmStatic
    fun isBlank(str: CharSequence?): Boolean = str.isNullOrBlank()
}
