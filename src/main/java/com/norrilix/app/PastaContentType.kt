/*
 * Returns the content type that contentType gives for a non-null item at an index.
 */
package com.norrilix.app

private class PastaContentType(val contentType: (Any?) -> Any?, val items: List<Any>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
