package unnamed

/**
 * Makes the lazy property delegates: a [FastLazy] (unsynchronized, for the main thread).
 */
object LazyFactory {
    fun <T> lazy(initialize: () -> T): FastLazy<T> = FastLazy(initialize)
}
