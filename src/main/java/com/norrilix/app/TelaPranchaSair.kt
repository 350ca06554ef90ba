/*
 * Logs out of servidor, and only after sair returns does it call aoSair.
 */
package com.norrilix.app

internal suspend fun telaPranchaSair(servidor: Servidor, aoSair: () -> Unit) {
            servidor.sair()
            aoSair()
        }
