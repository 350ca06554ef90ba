/*
 * Draws one cell of a lazy word grid. The cell content takes the Celula at the given index and
 * draws it as a Cartao, using the picture and class color that Prancha gives for it. The speech,
 * server and state objects are only held here and are passed to CelulaAoTocar when the cell is
 * tapped.
 */
package com.norrilix.app

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier

// Celulas do grid de palavras.
internal class GridWordCell(
    private val items: List<Celula>,
    private val prancha: Prancha,
    private val fala: Fala,
    private val servidor: Servidor,
    private val frase: SnapshotStateList<Pair<String, String?>>,
    private val pasta: MutableState<String>,
    private val ultima: MutableState<String>,
) {
    /**
     * The scope is not used, and i must be a valid index into items.
     */
    @Composable
    operator fun invoke(scope: LazyGridItemScope, i: Int) {    val cel = items[i]
    // An aspect ratio of 1.1 makes each card a little wider than tall, for example 110 by 100.
    Cartao(
        cel.palavra,
        prancha.pictoDe(cel.palavra),
        prancha.corDe(cel.classe),
        Modifier.aspectRatio(1.1f),
        true,
        // tap lembrado por fala, prancha, servidor e celula.
        aoTocar = remember(fala, prancha, servidor, cel) {
            {
                // Each tap builds a new handler and runs it at once.
                CelulaAoTocar(
                    celula = cel,
                    fala = fala,
                    prancha = prancha,
                    frase = frase,
                    servidor = servidor,
                    pasta = pasta,
                    ultima = ultima,
                )()
            }
        },
    )
    }
}
