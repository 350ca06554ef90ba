package com.norrilix.app

/**
 * `contentType` por indice, calculado a partir do item da lista `items`.
 */
internal class ContentTypeOfItem<T>(
    private val contentType: (T?) -> Any?,
    private val items: List<T?>,
) : (Int) -> Any? {
    /**
     * Reads items on each call, so items must match the list given.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
