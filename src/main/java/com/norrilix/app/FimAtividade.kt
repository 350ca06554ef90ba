package com.norrilix.app

/** Resposta do fim de uma atividade. */
data class FimAtividade(val mensagem: String, val diplomaId: Int?)
