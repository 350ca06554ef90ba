/*
 * Maps a grid index to its item's content type through items[index].
 */
package com.norrilix.app

class TelaPranchaItemsTipo(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
