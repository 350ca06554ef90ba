/*
 * Draws the picture card for one JSON choice in a grid. Tapping stores its label in the shared
 * state and speaks it, and cards whose label matches that state get the purple border.
 */
package com.norrilix.app

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.json.JSONObject

private class MinhasEscolhasItem(private val items: List<*>, private val pictos: JSONObject, private val fala: Fala, private val escolhida: MutableState<String>) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, i: Int): Unit {
        // The entry must be a JSONObject holding "label", or the cast or getString throws.
        val item: JSONObject = items.get(i) as JSONObject
        val rotulo: String = item.getString("label")
        val picto: String? = pictoDe(pictos, rotulo)
        // A missing "icon" gives an empty string rather than throwing.
        val icone: String = item.optString("icon")
        // A opção escolhida ganha a borda roxa
        val cor: Color = if (escolhida.value == rotulo) CorRoxo else Color.Transparent
        val onClique: () -> Unit = {
            escolhida.value = rotulo
            fala.falar("Eu escolho ".plus(rotulo))
        }
        CartaoFigura(rotulo, picto, icone, corBorda = cor, tamanhoTexto = 20, altura = 110.dp, aoTocar = onClique)
    }
}
