/*
 * Folder-bar button for the "meus" folder. It is highlighted only while the shared folder state
 * equals "meus", and tapping it sets that value.
 */
package com.norrilix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Botão "Meus", que usa o pictograma "estrela". */
internal class PastaBotaoMeus(
    private val prancha: Prancha,
    private val pasta: MutableState<String>,
) {
    @Composable
    fun LazyItemScope.invoke() {
        // The match is exact, so no other folder value highlights it.
        val selecionado = pasta.value == "meus"
        BotaoPasta(
            "⭐", "Meus", selecionado, prancha.pictoDe("estrela"),
        ) { pasta.value = "meus" }
    }
}
