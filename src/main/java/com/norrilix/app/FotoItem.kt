package com.norrilix.app

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier

/**
 * Draws one Foto grid cell: reads the item at index, shows a Cartao with its label and url at a
 * fixed 0.9 aspect ratio, and wires a remembered FotoAoTocar handler as the click action.
 */
internal class FotoItem(
    val items: List<Foto>,
    val fala: Fala,
    val prancha: Prancha,
    val servidor: Servidor,
    val frase: SnapshotStateList<Pair<String, String?>>,
    val pasta: MutableState<String>,
    val ultima: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException from the list lookup.
        val label = items[index].label
        val url = items[index].url
        val modifier = Modifier.aspectRatio(0.9f)
        // The handler is rebuilt when fala, prancha, servidor or the item changes; frase, pasta and
        // ultima are not keys.
        val onClick = remember(fala, prancha, servidor, items[index]) {
            // Since frase, pasta and ultima are not keys, passing new state objects leaves the
            // remembered handler on the earlier ones until a key changes.
            FotoAoTocar(items[index], fala, prancha, frase, servidor, pasta, ultima)
        }
        Cartao(label, url, 0xFFFFFFFF, modifier, false, false, true, null, onClick)
    }
}
