package com.norrilix.app

// Uma célula: a palavra e a classe dela.
data class Celula(
    val palavra: String,
    val classe: String
)
