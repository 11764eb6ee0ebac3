package unnamed

/**
 * Lazy values built on first read, without locking (for use from one thread).
 */
object LazyFactory {
    fun <T> lazy(initializer: () -> T): Lazy<T> = kotlin.lazy(LazyThreadSafetyMode.NONE, initializer)
}
