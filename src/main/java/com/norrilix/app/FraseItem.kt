package com.norrilix.app

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier

internal class FraseItem(
    val items: List<Any?>,
    val prancha: Prancha,
    val fala: Fala,
    val servidor: Servidor,
    val frase: SnapshotStateList<Pair<String, String?>>,
    val pastaDelegate: MutableState<String>,
    val ultimaDelegate: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Every entry must be a FraseMinha, or the cast throws ClassCastException.
        val texto = (items[index] as com.norrilix.app.FraseMinha).texto
        // The picto is looked up by the phrase text, and the colour by its classe.
        val picto = prancha.pictoDe((items[index] as com.norrilix.app.FraseMinha).texto)
        val corDe = prancha.corDe((items[index] as com.norrilix.app.FraseMinha).classe)
        // Width to height is 0.9, so a 90 dp wide card is 100 dp tall.
        val modifier = Modifier.aspectRatio(0.9f)
        val icone = (items[index] as com.norrilix.app.FraseMinha).icone
        // The handler is rebuilt when fala, prancha, servidor or the item changes; frase and the
        // delegates are not keys.
        val onClick = remember(fala, prancha, servidor, items[index]) {
            FraseMinhaAoTocar((items[index] as com.norrilix.app.FraseMinha), fala, prancha, frase, servidor, pastaDelegate, ultimaDelegate)
        }
        Cartao(texto, picto, corDe, modifier, false, false, false, icone, onClick)
    }
}
