/*
 * Draws the card for one Atividade in a grid, with a picture found by its title. Tapping sets the
 * shared state to that activity, and titles in the finished set get the green border.
 */
package com.norrilix.app

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import org.json.JSONObject

private class TelaAvdsItem(private val items: List<*>, private val pictos: JSONObject, private val feitas: Set<String>, private val fazendo: MutableState<Atividade>) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, i: Int): Unit {
        // Entries must be Atividade objects, or the cast throws.
        val at: Atividade = items.get(i) as Atividade
        // Atividades já feitas ganham a borda verde
        CartaoFigura(
            at.titulo,
            pictoDe(pictos, at.titulo),
            at.emoji,
            corFundo = Color(4294373887L),
            corBorda = if (feitas.contains(at.titulo)) CorVerde else Color.Transparent
        ) { fazendo.value = at }
    }
}
