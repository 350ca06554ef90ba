package com.norrilix.app

/**
 * `contentType` padrao do grid: nulo para qualquer item.
 */
internal object LazyGridTipoNulo : (Any?) -> Any? {
    /**
     * Returns null for every item, so all grid cells share one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
