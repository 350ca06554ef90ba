package com.norrilix.app

import androidx.compose.ui.graphics.Color

/**
 * Levels of the Emoções thermometer.
 */
internal data class NivelTermometro(
    val nivel: Int,
    val titulo: String,
    val dica: String,
    val picto: String,
    val emoji: String,
    val cor: Color,
    val resposta: String,
    val dicas: List<String>,
)
