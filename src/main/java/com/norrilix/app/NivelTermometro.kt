package com.norrilix.app

import androidx.compose.ui.graphics.Color

/**
 * Private to this file, so only code here can build levels.
 */
private data class NivelTermometro(
    val nivel: Int,
    val titulo: String,
    val dica: String,
    val picto: String,
    val emoji: String,
    val cor: Color,
    val resposta: String,
    val dicas: List<String>,
)
