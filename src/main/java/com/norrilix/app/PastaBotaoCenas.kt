package com.norrilix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Botão "Cenas", que usa o pictograma "fotografia". Fica selecionado também dentro de uma cena. */
internal class PastaBotaoCenas(
    private val prancha: Prancha,
    private val pasta: MutableState<String>,
) {
    @Composable
    fun LazyItemScope.invoke() {
        val atual = pasta.value
        // Also highlighted inside a scene, e.g. "cena-3"; tapping returns to the scene list key
        // "cenas".
        val selecionado = atual == "cenas" || atual.startsWith("cena-")
        BotaoPasta("🖼️", "Cenas", selecionado, prancha.pictoDe("fotografia")) { pasta.value = "cenas" }
    }
}
