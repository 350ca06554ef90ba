/*
 * Folder-bar button for the "teclado" folder. It reads the shared folder state to decide whether
 * to highlight, and writes "teclado" there when tapped.
 */
package com.norrilix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Botão "Teclado", que usa o pictograma "teclado". */
internal class PastaBotaoTeclado(
    private val prancha: Prancha,
    private val pasta: MutableState<String>,
) {
    @Composable
    fun LazyItemScope.invoke() {
        // The match is exact. Reading pasta.value here makes the button recompose whenever the
        // folder changes.
        val selecionado = pasta.value == "teclado"
        BotaoPasta(
            "⌨️", "Teclado", selecionado, prancha.pictoDe("teclado"),
        ) { pasta.value = "teclado" }
    }
}
