package com.norrilix.app

/** Chave de cada item da lista, pelo seu índice. */
private class ItensChave(private val key: (Any) -> Any?, private val items: List<Any>) :
    (Int) -> Any? {
    /**
     * The key comes from the item itself; indice must be inside items.
     */
    override fun invoke(indice: Int): Any? = key(items[indice])
}
