package com.norrilix.app

/** Uma frase montada pela aluna. */
data class FraseMinha(val texto: String, val icone: String, val classe: String, val audioUrl: String)
