package com.norrilix.app

/**
 * `key` por indice, calculada a partir do item da lista `items`.
 */
internal class KeyOfItem<T>(
    private val key: (T?) -> Any,
    private val items: List<T?>,
) : (Int) -> Any {
    /**
     * Index must be valid for items; key may receive a null element.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
