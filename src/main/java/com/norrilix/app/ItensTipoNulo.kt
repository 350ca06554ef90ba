package com.norrilix.app

/** Tipo de conteúdo padrão dos itens: nenhum. */
private object ItensTipoNulo : (Any) -> Any? {
    /**
     * Returning null for every item gives all items one shared content type.
     */
    override fun invoke(item: Any): Any? = null
}
