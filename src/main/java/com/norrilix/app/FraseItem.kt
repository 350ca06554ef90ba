package com.norrilix.app

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier

/**
 * Draws one FraseMinha grid cell: the card shows the item's texto and icone, takes its picture
 * from prancha.pictoDe on that texto and its colour from prancha.corDe on the item's classe, and
 * uses a 0.9 aspect ratio. A remembered FraseMinhaAoTocar handler gets the item, fala, prancha,
 * servidor and the shared frase, pasta and ultima state.
 */
internal class FraseItem(
    val items: List<FraseMinha>,
    val prancha: Prancha,
    val fala: Fala,
    val servidor: Servidor,
    val frase: SnapshotStateList<Pair<String, String?>>,
    val pasta: MutableState<String>,
    val ultima: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val texto = items[index].texto
        // pictoDe and corDe are not remembered, so both lookups run again on every recomposition
        // of this cell.
        val picto = prancha.pictoDe(items[index].texto)
        val corDe = prancha.corDe(items[index].classe)
        val modifier = Modifier.aspectRatio(0.9f)
        val icone = items[index].icone
        // The handler is rebuilt when fala, prancha, servidor or the item changes; frase, pasta and
        // ultima are not keys.
        val onClick = remember(fala, prancha, servidor, items[index]) {
            // New frase, pasta or ultima objects are not picked up until a key changes.
            FraseMinhaAoTocar(items[index], fala, prancha, frase, servidor, pasta, ultima)
        }
        Cartao(texto, picto, corDe, modifier, false, false, false, icone, onClick)
    }
}
