package com.norrilix.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import kotlinx.coroutines.launch

import org.json.JSONObject

// ------------------------------------------------------------------ "Quem está..?"
@Composable
private fun QuemEsta(
    dados: JSONObject,
    pictos: JSONObject,
    servidor: Servidor,
    fala: Fala,
    aoVoltar: () -> Unit,
) {
    val jogo = dados.optJSONObject("jogo") ?: JSONObject()
    // Emoções e fotos de cada emoção.
    val emocoes = objetos(jogo.optJSONArray("emocoes"))
    val fotos = objetos(jogo.optJSONArray("fotos"))

    // Acertos da rodada: par (valor correto, acertou de primeira?).
    val acertos = remember { mutableStateListOf<Pair<String, Boolean>>() }
    val indice = remember { mutableIntStateOf(0) }

    // Por pergunta: alvo + 3 opções embaralhadas (o alvo está entre elas).
    val (objetoAlvo, opcoes) = remember(indice.intValue) {
        val alvo = emocoes.shuffled()
        alvo.firstOrNull() to alvo.take(3).shuffled()
    }
    // Both keyed on indice, so wrong picks and the found flag reset automatically on every new
    // question.
    var erradas by remember(indice.intValue) { mutableStateOf(setOf<String>()) }
    var encontrado by remember(indice.intValue) { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    if (objetoAlvo != null) {
        // getString throws JSONException when "rotulo" is missing; the same holds for "valor"
        // below.
        val rotuloAlvo = objetoAlvo.getString("rotulo").lowercase()
        // Fala automaticamente a pergunta ao mostrar cada pessoa/emoção nova.
        LaunchedEffect(indice.intValue) { fala.falar("Quem está $rotuloAlvo?") }
        Column(Modifier.fillMaxSize().background(CorCreme)) {
            Topo("🙂 Quem Está…?", aoVoltar)
            // título da pergunta (toque ouve de novo)
            Text(
                "Quem está $rotuloAlvo? 🔊",
                Modifier.fillMaxWidth()
                    .clickable { fala.falar("Quem está $rotuloAlvo?") }
                    .padding(12.dp),
                fontSize = 26.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center,
            )
            // progresso da rodada
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                repeat(6) { i ->
                    val cor = when {
                        // Positions past the answers given so far stay in the neutral colour;
                        // green means first try, orange means it took retries.
                        i >= acertos.size -> Color(0xFFE9E2F7)
                        acertos[i].second -> CorVerde
                        else -> Color(0xFFF28B50)
                    }
                    Box(
                        Modifier.padding(3.dp).size(12.dp).clip(CircleShape).background(cor),
                    )
                }
            }
            Row(
                Modifier.fillMaxWidth().padding(12.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                opcoes.forEach { op ->
                    val valor = op.getString("valor")
                    // Foto real com prob. 0,7 quando houver (varia a cada pergunta).
                    val foto = remember(indice.intValue, valor) {
                        fotos.filter { it.getString("emocao") == valor }
                            .randomOrNull()
                            ?.takeIf { Math.random() < 0.7 }
                    }
                    val fundo = when {
                        encontrado && valor == objetoAlvo.getString("valor") -> Color(0xFFE3F8E8)
                        valor in erradas -> Color(0xFFFFE8D6)
                        else -> Color.White
                    }
                    Box(
                        Modifier.weight(1f).aspectRatio(1f)
                            .clip(RoundedCornerShape(22.dp)).background(Color.White)
                            .background(fundo)
                            .clickable(enabled = !encontrado) {
                                if (valor == objetoAlvo.getString("valor")) {
                                    encontrado = true
                                    // "First try" is true only if no wrong option was tapped
                                    // before this question's correct one.
                                    acertos.add(valor to erradas.isEmpty())
                                    fala.falar("Isso! Está $rotuloAlvo!")
                                    // The click is disabled once encontrado is true, so each
                                    // question adds exactly one entry. Progress is therefore sent
                                    // once per round, scoring first-try hits out of 6.
                                    if (acertos.size == 6) {
                                        scope.launch {
                                            servidor.progresso("emocoes", acertos.count { it.second }, 6, "quem_esta")
                                        }
                                    }
                                } else {
                                    erradas = erradas + valor
                                    val nomeErrado = op.getString("rotulo").lowercase()
                                    fala.falar("Esse está $nomeErrado. Tenta de novo!")
                                }
                            }
                            .padding(8.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        when {
                            // ~70% das vezes: foto da pessoa de verdade
                            foto != null -> AsyncImage(
                                model = foto.getString("url"),
                                contentDescription = null,
                                modifier = Modifier.fillMaxSize()
                                    .clip(RoundedCornerShape(14.dp)),
                                contentScale = ContentScale.Crop,
                            )
                            // ~30%: emoji/imagem-rosto da opção
                            pictoDe(pictos, op.optString("picto")) != null -> AsyncImage(
                                model = pictoDe(pictos, op.optString("picto")),
                                contentDescription = null,
                                modifier = Modifier.fillMaxSize(),
                            )
                            else -> Text(op.optString("emoji"), fontSize = 56.sp)
                        }
                    }
                }
            }
            if (encontrado) {
                // Six answers close the round.
                val fim = acertos.size >= 6
                if (fim) {
                    val nota = acertos.count { it.second }
                    Text(
                        "🎉 Você acertou $nota de 6!",
                        Modifier.fillMaxWidth().padding(8.dp),
                        fontSize = 20.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center,
                    )
                }
                BotaoGrande(
                    if (fim) "🔄 Jogar de novo" else "Próximo ➡️", CorRoxo,
                    Modifier.fillMaxWidth().padding(14.dp),
                ) {
                    // The answers are cleared before indice changes, so the new round's first
                    // question starts with empty progress. Bumping indice is what triggers the new
                    // shuffle and speech.
                    if (fim) acertos.clear()
                    indice.intValue += 1
                }
            }
        }
    } else aoVoltar()
}
