package com.norrilix.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject

/** Brincadeiras com a comida: ao tocar, abre um campo para anotar o alimento usado. */
@Composable
fun Brincadeiras(d: JSONObject, fala: Fala, aoFazer: (String, String) -> Unit) {
    // Only one card is open at a time, keyed by title, so entries sharing a title expand together.
    var aberta by remember { mutableStateOf<String?>(null) }
    // One text value is shared by all cards, so typed text carries over when another card is
    // opened.
    var alimento by remember { mutableStateOf("") }
    Secao("🎨 Brincar com a comida") {
        Text("Sem precisar comer! Mexer no alimento já é um passo.", fontSize = 13.sp, color = corSuave)
        objetos(d.optJSONArray("brincadeiras")).forEach { b ->
            val t = b.getString("titulo")
            Column(Modifier.fillMaxWidth().padding(vertical = 3.dp).clip(RoundedCornerShape(14.dp))
                .background(corCreme)
                .clickable { aberta = t; fala.falar("$t. ${b.optString("texto")}") }.padding(12.dp)) {
                Text(b.optString("emoji") + " " + t, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                Text(b.optString("texto"), fontSize = 13.sp, color = corSuave)
                if (aberta == t) {
                    Row(Modifier.padding(top = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                        // Input is capped at 60 characters; longer pasted text is cut.
                        OutlinedTextField(alimento, { alimento = it.take(60) }, modifier = Modifier.weight(1f),
                            label = { Text("Qual alimento?") }, singleLine = true)
                        BotaoGrande("Fizemos! ⭐", corVerde, Modifier.padding(start = 8.dp)) {
                            // Blank input is ignored. On success the trimmed food and title are
                            // passed, then the field is cleared and the card closed.
                            if (alimento.isNotBlank()) { aoFazer(alimento.trim(), t); alimento = ""; aberta = null }
                        }
                    }
                }
            }
        }
    }
}
