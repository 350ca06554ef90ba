package com.norrilix.app

// Uma cena: nome, URL e áreas.
data class Cena(
    val nome: String,
    val url: String,
    val areas: List<AreaCena>
)
