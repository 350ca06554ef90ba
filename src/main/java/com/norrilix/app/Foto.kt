package com.norrilix.app

/** Um cartão personalizado com foto/ícone. */
data class Foto(val label: String, val frase: String, val url: String, val audioUrl: String)
