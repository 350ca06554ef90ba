package com.norrilix.app

import androidx.compose.runtime.MutableState

// Tenta entrar no servidor; sem erro devolvido, segue para aoEntrar.
internal suspend fun telaEntrarEntrar(servidor: Servidor, aoEntrar: () -> Unit, usuario: MutableState<String>, senha: MutableState<String>, erro: MutableState<String?>, carregando: MutableState<Boolean>) {
        erro.value = servidor.entrar(usuario.value, senha.value)
        carregando.value = false
        // A null result from entrar means success. carregando is cleared before this check in both
        // cases.
        if (erro.value == null) aoEntrar()
    }
