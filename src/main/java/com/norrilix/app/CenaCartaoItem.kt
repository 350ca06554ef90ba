/*
 * Draws one scene card in a lazy grid, looking the scene up by index in prancha.cenas. Tapping it
 * sets the shared folder state to "cena-<index>".
 */
package com.norrilix.app

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

/** Cartão de cada cena; ao tocar, abre a pasta "cena-<índice>". */
internal class CenaCartaoItem(
    private val prancha: Prancha,
    private val pasta: MutableState<String>,
) {
    @Composable
    fun LazyGridItemScope.invoke(indice: Int) {
        // The scene is read fresh from prancha on each composition, by the index the grid
        // supplies.
        val cena = prancha.cenas[indice]
        // A 1.2 width-to-height ratio makes a card 120 wide come out 100 tall. The index is
        // captured in the click lambda, so the third card opens "cena-2".
        Cartao(
            texto = cena.nome,
            imagemUrl = cena.url,
            corFundo = 0xFFFFFFFFL,
            modifier = Modifier.aspectRatio(1.2f),
            claro = true,
            aoTocar = { pasta.value = "cena-$indice" },
        )
    }
}
