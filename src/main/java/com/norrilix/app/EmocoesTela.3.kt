package com.norrilix.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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
import kotlinx.coroutines.launch
import org.json.JSONObject

@Composable
private fun Termometro(dados: JSONObject, pictos: JSONObject, servidor: Servidor, fala: Fala, aoVoltar: () -> Unit) {
    var nivel by remember { mutableStateOf<NivelTermometro?>(null) }
    // This is set in the same tap that sets nivel, and strategies only appear once nivel is set,
    // so registrarEmocao never receives the initial value.
    var uid by remember { mutableStateOf("") }
    // Starts from the server count, then is replaced through the callback after each registered
    // strategy, without reloading dados.
    var acalmou by remember { mutableIntStateOf(dados.optInt("acalmou_semana")) }
    var festa by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // The emoji is optional; trim drops the trailing space, so "Respirar fundo" with no emoji
    // stays "Respirar fundo".
    val proprias = dados.optJSONArray("estrategias").objetos().map { "${it.getString("texto")} ${it.optString("emoji")}".trim() }
    Column(Modifier.fillMaxSize().background(corCreme).verticalScroll(rememberScrollState())) {
        Topo("🌡️ Como Estou?", aoVoltar)
        Text("Toca em como você está se sentindo agora 👇", Modifier.fillMaxWidth().padding(8.dp), color = corSuave, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        // Singular only for exactly one: 1 gives "vez", 2 gives "vezes".
        if (acalmou > 0) Text("🌟 Nesta semana você se acalmou $acalmou ${if (acalmou > 1) "vezes" else "vez"} sozinho!", Modifier.fillMaxWidth().padding(4.dp), color = corRoxo, fontWeight = FontWeight.Black, textAlign = TextAlign.Center)
        festa?.let { Text(it, Modifier.fillMaxWidth().padding(12.dp).clip(RoundedCornerShape(16.dp)).background(corRoxo).padding(12.dp), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center) }
        // Each tap on a level creates a new uid before it is registered, so the strategy taps that
        // follow are grouped under that tap rather than an earlier one.
        NIVEIS.forEach { termometro ->
            Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 5.dp).clip(RoundedCornerShape(20.dp)).background(if (nivel == termometro) termometro.cor else termometro.cor.copy(alpha = .75f)).clickable { nivel = termometro; uid = novoUid(); fala.falar(termometro.titulo); scope.launch { registrarUid(servidor, termometro, uid) } }.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                // Falls back to the level's emoji when no picto is found.
                Box(Modifier.size(56.dp).clip(CircleShape).background(Color.White), contentAlignment = Alignment.Center) { pictoDe(pictos, termometro.picto)?.let { AsyncImage(it, null, Modifier.size(48.dp)) } ?: Text(termometro.emoji, fontSize = 34.sp) }
                Column(Modifier.padding(start = 12.dp)) { Text(termometro.titulo, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Black); Text(termometro.dica, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold) }
            }
        }
        nivel?.let { n ->
            // From level 3 on, the user's own strategies come first, then the level's tips without repeats, at most 8
            val lista = (if (n.nivel >= 3) proprias else emptyList()).plus(n.dicas.filter { it !in (if (n.nivel >= 3) proprias else emptyList()) }).take(8)
            // Own strategies are prepended unfiltered, so the first proprias.size rows are exactly
            // the user's own and get the lilac background; below level 3 nothing is highlighted.
            Secao(n.resposta) { lista.forEachIndexed { i, dica -> Text(dica, Modifier.fillMaxWidth().padding(vertical = 3.dp).clip(RoundedCornerShape(14.dp)).background(if (n.nivel >= 3 && i < proprias.size) Color(0xFFF6F1FF) else corCreme).clickable { fala.falar(dica); scope.launch { registrarEmocao(servidor, n, dica, fala, uid, { acalmou = it }, { festa = it }) } }.padding(12.dp), fontSize = 18.sp, fontWeight = FontWeight.Bold) } }
        }
        Spacer(Modifier.height(30.dp))
    }
}
