package com.norrilix.app

/**
 * Variante com [contentType], indexada pela MESMA lista usada no `items(...)`.
 */
internal class GridContentTypeOfItem<T>(
    private val contentType: (T?) -> Any?,
    private val items: List<T?>,
) : (Int) -> Any? {
    /**
     * Null elements reach contentType unchanged, so it must accept them.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
