package com.norrilix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class PastaItem(
    val items: List<Any>,
    val prancha: Prancha,
    val pastaDelegate: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every entry must be a Pasta, or the cast throws ClassCastException.
        val emoji = (items[index] as com.norrilix.app.Pasta).emoji
        val nome = (items[index] as com.norrilix.app.Pasta).nome
        // Selected when the current pasta key equals this entry's chave.
        val selecionada = pastaDelegate.value == (items[index] as com.norrilix.app.Pasta).chave
        val picto = prancha.pictoDe((items[index] as com.norrilix.app.Pasta).nome)
        // The handler is rebuilt only when the item at this index changes.
        val onClick = remember(items[index]) { PastaAoSelecionar((items[index] as com.norrilix.app.Pasta), pastaDelegate) }
        BotaoPasta(emoji, nome, selecionada, picto, onClick)
    }
}
