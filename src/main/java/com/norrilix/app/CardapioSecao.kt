/*
 * Builds a column body that shows each meal's name in bold above a grid of its food figures;
 * tapping a figure speaks its label.
 */
package com.norrilix.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontWeight
import org.json.JSONObject

internal fun cardapioSecao(
    cardapio: List<JSONObject>,
    pictos: JSONObject?,
    fala: Fala
): @Composable ColumnScope.() -> Unit = {
    for (item in cardapio) {
        // getString throws JSONException if an entry has no "refeicao" key.
        val refeicao = item.getString("refeicao")
        Text(refeicao, color = CorSuave, fontWeight = FontWeight.Bold)
        val alimentos = textos(item.optJSONArray("alimentos"))
        val falar = remember(fala) { { lbl: String -> fala.falar(lbl) } }
        GradeFiguras(alimentos, pictos, aoTocar = falar)
    }
}
