package com.norrilix.app

// Tipo de conteúdo padrão: sempre nulo
private object FotoNoContentType : (Any?) -> Any? {
    /**
     * Every photo gets the same null content type, so all share one type.
     */
    override fun invoke(item: Any?): Any? = null
}
