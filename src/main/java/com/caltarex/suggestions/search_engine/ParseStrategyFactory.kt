/*
 * Lazily creates and caches one parse strategy per strategy class. Engines that share a class,
 * such as GOOGLE, YAHOO_JAPAN and ALOHA, also share one instance.
 */
package com.caltarex.suggestions.search_engine

import androidx.collection.SimpleArrayMap
import com.caltarex.suggestions.search_engine.suggestions_parse_strategies.SearchEngineSuggestionsParseStrategy
import kotlin.reflect.KClass

class ParseStrategyFactory {
    private var parseStrategies = SimpleArrayMap<KClass<out SearchEngineSuggestionsParseStrategy>, SearchEngineSuggestionsParseStrategy>(SearchEngine.values().size)

    fun getParseStrategy(searchEngine: SearchEngine): SearchEngineSuggestionsParseStrategy? {
        val key = searchEngine.suggestionsParseStrategy
        var value: SearchEngineSuggestionsParseStrategy? = parseStrategies[key]

        if (value == null) {
            try {
                // Reflection needs an accessible no-argument constructor. On the caught failures
                // the method returns null and caches nothing, so the next call tries again.
                value = key.java.newInstance() as SearchEngineSuggestionsParseStrategy
                parseStrategies.put(key, value)
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            } catch (e: InstantiationException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }

        }

        return value
    }
}
