package com.norrilix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Draws the core board: a row of columns, one per group of cards. Shorter columns are
// padded with empty spacers so every column has as many slots as the longest one.
@Composable
fun Nucleo(p: Prancha, aoTocar: (Celula) -> Unit) {
    // An empty core gives 0, so no slots are drawn.
    val maxRows = p.nucleo.maxOfOrNull { it.size } ?: 0
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.Top
    ) {
        for (col in p.nucleo) {
            // Equal weight gives every column the same width.
            Column(
                modifier = Modifier.weight(1f).fillMaxHeight(),
                verticalArrangement = Arrangement.spacedBy(3.dp),
                horizontalAlignment = Alignment.Start
            ) {
                for (i in 0 until maxRows) {
                    val celula = col.getOrNull(i)
                    if (celula == null) {
                        // Spacers take the same weight as a card, so each slot in a short column
                        // lines up with the matching slot elsewhere. If the longest column has 5
                        // cards, a column of 3 gets 2 spacers and every slot is a fifth of the
                        // height.
                        Spacer(Modifier.weight(1f).fillMaxWidth())
                    } else {
                        Cartao(
                            texto = celula.palavra,
                            emoji = p.pictoDe(celula.palavra),
                            cor = p.corDe(celula.classe),
                            modifier = Modifier.weight(1f).fillMaxWidth(),
                            compacto = true,
                        ) { aoTocar(celula) }
                    }
                }
            }
        }
    }
}
