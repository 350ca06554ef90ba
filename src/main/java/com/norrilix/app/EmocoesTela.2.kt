package com.norrilix.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import org.json.JSONObject

@Composable
fun TelaEmocoes(servidor: Servidor, fala: Fala, aoVoltar: () -> Unit, aoSemAcesso: () -> Unit) {
    // Starts from the cached copy so the menu can show at once, before the fetch finishes.
    var dados by remember { mutableStateOf(servidor.guardado("emocoes")) }
    var tela by remember { mutableStateOf("menu") }
    // Keyed on Unit, so the fetch runs once while this screen stays composed. A null result keeps
    // whatever was cached.
    LaunchedEffect(Unit) {
        try {
            servidor.buscar("emocoes", "/api/v1/emocoes")?.let { r ->
                dados = r
            }
        } catch (e: SemAcesso) {
            // Only SemAcesso is handled here; the cached data stays on screen until the caller
            // reacts.
            aoSemAcesso()
        }
    }
    // Copying the delegated state into a local val lets the null check smart-cast it; the delegate
    // itself cannot be smart-cast.
    val json = dados
    if (json == null) {
        Carregando("Preparando as emoções…", aoVoltar)
        return
    }
    // May be null when the JSON has no "pictos" object.
    val pictos = json.optJSONObject("pictos")

    // These keys must match the first element of each menu triple. Any other value falls back to
    // the menu.
    when (tela) {
        "termometro" -> Termometro(json, pictos, servidor, fala) { tela = "menu" }
        "rostos" -> QuemEsta(json, pictos, servidor, fala) { tela = "menu" }
        "respirar" -> Respiracao(fala) { tela = "menu" }
        "historias" -> Historias(json, pictos, fala) { tela = "menu" }
        else -> {
            // MENU — quatro cartões grandes, dois por linha.
            Column(
                Modifier.fillMaxSize().background(corCreme).verticalScroll(rememberScrollState())
            ) {
                Topo("💛 Emoções", aoVoltar)
                Text(
                    "Dizer como estou, entender as situações e me acalmar quando preciso.",
                    color = corSuave, fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(horizontal = 16.dp)
                )
                val itens = listOf(
                    Triple("termometro", "Como Estou?", "🌡️" to "termômetro"),
                    Triple("rostos", "Quem Está…?", "🙂" to "alegre"),
                    Triple("historias", "Histórias", "📖" to "livro"),
                    Triple("respirar", "Respirar", "🌬️" to "respirar")
                )
                // Rows of two; an odd count would leave the last card alone, stretched by its
                // weight across the row.
                itens.chunked(2).forEach { par ->
                    Row(
                        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        par.forEach { (chave, nome, fb) ->
                            CartaoFigura(
                                rotulo = nome, caminho = pictoDe(pictos, fb.second),
                                emoji = fb.first, modifier = Modifier.weight(1f),
                                fundo = Color(0xFFFFF6D6), tamanhoTexto = 19,
                                altoPicto = 90.dp
                            ) { tela = chave }
                        }
                    }
                }
            }
        }
    }
}
