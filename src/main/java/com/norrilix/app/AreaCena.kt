package com.norrilix.app

// Uma área retangular da cena (x, y, largura, altura) com o texto associado.
data class AreaCena(val x: Float, val y: Float, val w: Float, val h: Float, val texto: String)
