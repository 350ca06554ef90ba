/*
 * Lets a child build a plate with three zones, a known food, a similar food and a new food, using
 * a tap-then-place flow. Food names come from the JSON arrays "seguros", "pareamentos" and
 * "alimentos". Tapping the grid stores a name as pending and speaks it. Tapping a zone then moves
 * that name into the plate map under the zone's key. The speaker button reads the filled zones
 * back as one sentence, and the broom button empties the plate.
 */
package com.norrilix.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import org.json.JSONObject

@Composable fun PratoDividido(d: JSONObject, pictos: JSONObject?, fala: Fala) {
    // Sortimento: os seguros + os pares (ponte e alvo) + os alimentos, sem repetir, no máximo 18.
    val opcoes = remember(d) {
        (textos(d.optJSONArray("seguros"))
            + objetos(d.optJSONArray("pareamentos")).flatMap { listOf(it.optString("ponte"), it.optString("alvo")) }
            + textos(d.optJSONArray("alimentos")))
            .filter { it.isNotBlank() }.distinct().take(18)
    }
    // Holds the pending food between the two taps; while it is null, tapping a zone does nothing.
    var selecionado by remember { mutableStateOf<String?>(null) }
    // Maps each zone key to at most one food, so placing a second food in a zone replaces the
    // first. It is not keyed on d, so placed foods remain when d changes.
    val prato = remember { mutableStateMapOf<String, String>() }
    // These keys must match the keys the sentence builder below reads.
    val zonas = listOf(
        Triple("seguro", "✅ Já gosto", Color(0xFF8BD17C)),
        Triple("ponte", "🌉 Quase igual", Color(0xFFF4C20D)),
        Triple("novo", "⭐ Novo: só 1 garfada", Color(0xFFA855F7)),
    )
    Secao("🍽️ Montar meu prato") {
        Text("Toque num alimento e depois no lugar dele no prato.", color = CorSuave, fontSize = 13.sp)
        // O prato: três campos. Toque num alimento no sortimento abaixo
        // e depois no campo: o alimento vai pro prato.
        Row(
            Modifier.fillMaxWidth().padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top
        ) {
            // Tapping a zone places the pending food only if one exists, then clears it, so each
            // selection is placed once.
            zonas.forEach { (chave, rotulo, cor) ->
                Column(
                    Modifier.weight(1f).height(120.dp).clip(RoundedCornerShape(50))
                        .border(3.dp, cor, RoundedCornerShape(50))
                        .background(CorCreme)
                        .clickable { selecionado?.let { prato[chave] = it; selecionado = null } }
                        .padding(6.dp),
                    horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center
                ) {
                    Text(rotulo, fontSize = 11.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                    // The name always shows for a filled zone; the picture shows only when pictoDe
                    // returns a source.
                    prato[chave]?.let { item ->
                        pictoDe(pictos, item)?.let {
                            AsyncImage(it, contentDescription = null, modifier = Modifier.size(40.dp))
                        }
                        Text(item, fontSize = 13.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center)
                    }
                }
            }
        }
        // Sortimento: toque no alimento pra ouvir e já fica marcado como "selecionado"
        GradeFiguras(opcoes, pictos, selecionado) { selecionado = it; fala.falar(it) }
        Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            BotaoGrande("🔊 Ouvir meu prato", CorRoxo, Modifier.weight(1f)) {
                // Empty zones yield null and are dropped. For example, with only seguro "arroz"
                // and novo "peixe" filled, the result is "Eu já gosto de arroz. e vou experimentar
                // só uma garfada de peixe".
                val frase = listOf(
                    prato["seguro"]?.let { "Eu já gosto de $it" },
                    prato["ponte"]?.let { "$it é quase igual" },
                    prato["novo"]?.let { "e vou experimentar só uma garfada de $it" },
                ).filterNotNull().joinToString(". ")
                // With every zone empty, the joined string is blank, so the fallback phrase is
                // spoken.
                fala.falar(frase.ifBlank { "Meu prato está vazio" })
            }
            // Only the plate is cleared; a pending selection stays.
            BotaoGrande("🧹", Color(0xFFB9A9D9)) { prato.clear() }
        }
    }
}
