package com.norrilix.app

// Uma atividade passo a passo.
data class Atividade(val titulo: String, val emoji: String, val passos: List<Passo>, val receita: String = "")
