package com.norrilix.app

/**
 * Corrotina disparada por semAcesso: chama servidor.sair().
 */
internal suspend fun semAcessoSair(servidor: Servidor) {
    // Being suspend, this runs only from a coroutine.
    servidor.sair()
}
