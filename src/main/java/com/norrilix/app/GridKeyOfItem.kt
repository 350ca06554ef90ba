package com.norrilix.app

/**
 * `key` do grid por indice, calculada a partir do item da lista `items`.
 */
internal class GridKeyOfItem<T>(
    private val key: (T?) -> Any,
    private val items: List<T?>,
) : (Int) -> Any {
    /**
     * Keys must be unique per item, since Compose rejects duplicate lazy keys.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
