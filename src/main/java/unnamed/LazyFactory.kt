package unnamed

/**
 * Makes the lazy values of the dialogs: built on first read.
 */
object LazyFactory {
    fun <T> lazy(initializer: () -> T): Lazy<T> = kotlin.lazy(initializer)
}
