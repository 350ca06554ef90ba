package com.norrilix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Draws one BotaoPasta in a lazy list with the Pasta's emoji, nome and a picture from
 * prancha.pictoDe on that nome, and sets the shared pasta state when tapped.
 */
internal class PastaItem(
    val items: List<Pasta>,
    val prancha: Prancha,
    val pasta: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val emoji = items[index].emoji
        val nome = items[index].nome
        // Reading pasta.value here recomposes this row whenever the selection changes, so only the
        // row whose chave matches shows as selected.
        val selecionada = pasta.value == items[index].chave
        val picto = prancha.pictoDe(items[index].nome)
        val onClick = remember(items[index]) { PastaAoSelecionar(items[index], pasta) }
        BotaoPasta(emoji, nome, selecionada, picto, onClick)
    }
}
