/*
 * Returns the key that key gives for the item at an index.
 */
package com.norrilix.app

private class FraseKey(val key: (Any?) -> Any?, val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
