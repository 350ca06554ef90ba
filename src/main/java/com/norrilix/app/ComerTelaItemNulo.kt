/*
 * Function object that ignores its argument and always returns null.
 */
package com.norrilix.app

object ComerTelaItemNulo : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
