package com.norrilix.app

// Tipo de conteúdo padrão: sempre nulo
private object FraseNoContentType : (Any?) -> Any? {
    /**
     * Every phrase gets the same null content type, so all share one type.
     */
    override fun invoke(item: Any?): Any? = null
}
