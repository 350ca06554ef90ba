package com.norrilix.app

import androidx.compose.runtime.MutableState

/** Consulta a versão publicada e, havendo versão nova com URL, guarda a URL
    para oferecer a atualização. */
suspend fun verificarVersao(servidor: Servidor, atualizacao: MutableState<String?>) {
    val (versao, url) = servidor.versaoPublicada() ?: return
    // A blank URL gives nothing to open, so no dialog is shown.
    if (versao > BuildConfig.VERSION_CODE && url.isNotBlank()) { atualizacao.value = url }
}
