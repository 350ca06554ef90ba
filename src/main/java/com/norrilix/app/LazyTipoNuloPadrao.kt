package com.norrilix.app

/**
 * `contentType` padrao: nulo para qualquer item.
 */
internal object LazyTipoNuloPadrao : (Any?) -> Any? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
