package com.norrilix.app

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier

internal class FotoItem(
    val items: List<Any?>,
    val fala: Fala,
    val prancha: Prancha,
    val servidor: Servidor,
    val frase: SnapshotStateList<Pair<String, String?>>,
    val pastaDelegate: MutableState<String>,
    val ultimaDelegate: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Every entry must be a Foto, or the cast throws ClassCastException.
        val label = (items[index] as com.norrilix.app.Foto).label
        val url = (items[index] as com.norrilix.app.Foto).url
        // Width to height is 0.9, so a 90 dp wide card is 100 dp tall.
        val modifier = Modifier.aspectRatio(0.9f)
        // The handler is rebuilt when fala, prancha, servidor or the item changes; frase and the
        // delegates are not keys.
        val onClick = remember(fala, prancha, servidor, items[index]) {
            FotoAoTocar((items[index] as com.norrilix.app.Foto), fala, prancha, frase, servidor, pastaDelegate, ultimaDelegate)
        }
        // Fixed opaque white where FraseItem passes the word class colour.
        Cartao(label, url, 0xFFFFFFFF, modifier, false, false, true, null, onClick)
    }
}
