package com.norrilix.app

/** Tipo de conteúdo de cada item da lista, pelo seu índice. */
private class ItensTipo(private val contentType: (Any) -> Any?, private val items: List<Any>) :
    (Int) -> Any? {
    /**
     * Maps a position to its item's type; indice must be within items.
     */
    override fun invoke(indice: Int): Any? = contentType(items[indice])
}
