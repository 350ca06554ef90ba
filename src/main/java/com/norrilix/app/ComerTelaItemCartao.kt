/*
 * Renders the lazy grid card for the item at index i and toggles that item's value in the shared
 * sensacoes list when tapped. The card's fill and border colours follow whether the value is
 * already in that list, so the card redraws as the list changes.
 */
package com.norrilix.app

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.json.JSONObject

class ComerTelaItemCartao(
    private val items: List<JSONObject>,
    private val pictos: JSONObject?,
    private val sensacoes: SnapshotStateList<String>,
    private val fala: Fala,
) {
    @Composable
    fun LazyGridItemScope.Item(i: Int) {
        val s = items[i]
        val valor = s.getString("valor"); val rotulo = s.getString("rotulo")
        val selecionado = sensacoes.contains(valor)
        CartaoFigura(
            texto = rotulo, imagem = pictoDe(pictos, s.optString("picto")),
            textoAlt = s.optString("emoji"),
            corFundo = if (selecionado) Color(0xFFF6F1FF) else Color.White,
            corBorda = if (selecionado) CorRoxo else Color(0xFFF1EEF7),
            tamanhoTexto = 13, altura = 48.dp,
        ) {
            // Tapping a selected card removes its value without speaking. Tapping an unselected
            // card adds the value and speaks its label.
            if (sensacoes.contains(valor)) sensacoes.remove(valor)
            else { sensacoes.add(valor); fala.falar(rotulo) }
        }
    }
}
