package com.norrilix.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import org.json.JSONObject

@Composable
private fun Historias(dados: JSONObject, pictos: JSONObject, fala: Fala, onVoltar: () -> Unit) {
    val historias = objetos(dados.optJSONArray("historias"))
    val historiasQuiz = objetos(dados.optJSONArray("historias_quiz"))
    var historiaSelecionadaAtual by remember { mutableStateOf<JSONObject?>(null) }
    var isHistoria by remember { mutableStateOf(false) }
    var cenaIndex by remember { mutableIntStateOf(0) }
    var respostaSelecionadaIdx by remember { mutableStateOf<Int?>(null) }

    // Função para selecionar uma história e resetar o estado
    fun selecionarHistoria(item: JSONObject, isH: Boolean) {
        // Resets the scene and answer so nothing carries over from the previously opened item.
        historiaSelecionadaAtual = item
        isHistoria = isH
        cenaIndex = 0
        respostaSelecionadaIdx = null
    }

    // Copied into a local val so the compiler can smart-cast it to non-null; the delegated state
    // property cannot be smart-cast.
    val historiaSelecionadaAtual2 = historiaSelecionadaAtual
    if (historiaSelecionadaAtual2 == null) {
        // Tela de lista de todas as histórias
        Column(Modifier.fillMaxSize().background(corCreme).verticalScroll(rememberScrollState())) {
            Topo("📖 Histórias", onVoltar)

            // Todas as histórias em uma lista única
            val todasHistorias = historias.map { Pair(it, true) } + historiasQuiz.map { Pair(it, false) }
            for ((item, isH) in todasHistorias) {
                // Own stories use "titulo" and quiz stories use "title"; getString throws if the
                // key is absent.
                val titulo = if (isH) item.getString("titulo") else item.getString("title")
                Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 5.dp).clip(RoundedCornerShape(18.dp))
                    .background(if (isH) Color(0xFFF6F1FF) else Color.White).clickable { selecionarHistoria(item, isH) }
                    .padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Emoji / Foto
                    val pic = pictoDe(pictos, titulo)
                    if (pic != null) {
                        AsyncImage(model = pic, contentDescription = null,
                            modifier = Modifier.size(44.dp))
                    } else {
                        Text(item.optString("emoji", "📖"), fontSize = 30.sp)
                    }
                    Text(titulo, fontSize = 18.sp, fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(start = 10.dp).weight(1f))
                    if (isH) Text("minha", color = corRoxo, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        return
    }

    // Uma história foi selecionada - mostrar o conteúdo
    val paginas = objetos(historiaSelecionadaAtual2.optJSONArray(if (isHistoria) "paginas" else "scenes"))

    // Clearing the selection here triggers a recomposition that shows the list. An item with no
    // pages (or a missing array) therefore bounces straight back to the list.
    if (paginas.isEmpty() || cenaIndex >= paginas.size) {
        // Fim da história ou erro - voltar para lista
        historiaSelecionadaAtual = null
        return
    }

    val cena = paginas[cenaIndex]
    val textoCena = cena.getString(if (isHistoria) "texto" else "text")

    // Ler o texto quando a história ou a cena mudar
    LaunchedEffect(historiaSelecionadaAtual, cenaIndex) {
        fala.falar(textoCena)
    }

    Column(Modifier.fillMaxSize().background(corCreme).verticalScroll(rememberScrollState())) {
        // Topo com botão voltar
        Topo(historiaSelecionadaAtual2.getString(if (isHistoria) "titulo" else "title")) {
            historiaSelecionadaAtual = null
        }

        // Cartão da Cena
        Column(Modifier.fillMaxWidth().padding(14.dp).clip(RoundedCornerShape(22.dp))
            .background(Color.White).padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {

            // Indicador de página
            val totalPag = paginas.size
            // Shown 1-based, so index 0 of 3 reads "1 DE 3".
            Text("${if (isHistoria) "PÁGINA" else "CENA"} ${cenaIndex + 1} DE $totalPag",
                color = corSuave, fontSize = 12.sp, fontWeight = FontWeight.Black)

            // Foto ou ilustração
            val fotoUrl = if (isHistoria) cena.optString("foto_url") else ""
            // Quiz scenes never show a photo. optString yields an empty string when "foto_url" is
            // missing.
            if (fotoUrl.isNotBlank()) {
                AsyncImage(model = fotoUrl, contentDescription = null,
                    modifier = Modifier.fillMaxWidth().height(240.dp).clip(RoundedCornerShape(16.dp)),
                    contentScale = ContentScale.Crop)
            } else {
                // Stories fall back from "icone" to the story emoji, then "📖". Quiz scenes use
                // "illus" with no fallback.
                val emojiCena = if (isHistoria) cena.optString("icone").ifBlank { historiaSelecionadaAtual2.optString("emoji", "📖") }
                else cena.optString("illus")
                Text(emojiCena, fontSize = 64.sp)
            }

            // Texto
            Text(textoCena, fontSize = 22.sp, fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center, modifier = Modifier.padding(top = 10.dp))

            // Para Quiz: pergunta e opções
            if (!isHistoria) {
                Text("❓ ${cena.optString("q")}", color = corRoxo, fontSize = 18.sp,
                    fontWeight = FontWeight.Black, modifier = Modifier.padding(top = 10.dp))

                for ((i, o) in objetos(cena.optJSONArray("opts")).withIndex()) {
                    val correta = o.optBoolean("correct")
                    // Any answer, right or wrong, disables every option of this scene until
                    // "Próximo" clears it.
                    val respondido = respostaSelecionadaIdx != null
                    val corOpcao = if (respondido) {
                        // After answering, the correct option turns green and a wrong pick turns
                        // orange; other options keep the cream background.
                        if (correta) Color(0xFFE3F8E8) else if (respostaSelecionadaIdx == i) Color(0xFFFFE8D6) else corCreme
                    } else corCreme

                    Text(o.getString("t"), fontSize = 17.sp, fontWeight = FontWeight.Bold,
                        modifier = Modifier.fillMaxWidth().padding(top = 6.dp).clip(RoundedCornerShape(14.dp))
                            .background(corOpcao)
                            .clickable(enabled = !respondido) {
                                respostaSelecionadaIdx = i
                                fala.falar(if (correta) "Muito bem! Resposta correta!" else "Vamos tentar de novo!")
                            }.padding(12.dp))
                }
            } else {
                // Para histórias: botão Ouvir
                BotaoGrande("🔊 Ouvir", corRoxo, Modifier.padding(top = 10.dp)) { fala.falar(textoCena) }
            }
        }

        // Botão próxima cena (SE não for quiz OU se já respondeu)
        if (isHistoria || respostaSelecionadaIdx != null) {
            // With 3 pages, only index 2 counts as last.
            val isUltimaCena = cenaIndex >= paginas.size - 1
            BotaoGrande(if (isUltimaCena) "🔄 Ler de novo" else "Próximo \u27a1\ufe0f", corVerde,
                Modifier.fillMaxWidth().padding(14.dp)) {
                respostaSelecionadaIdx = null
                // Wraps from the last scene back to 0, and clearing the answer first means each
                // quiz question must be answered again. With 3 pages the index goes 0→1→2→0.
                cenaIndex = if (cenaIndex < paginas.size - 1) cenaIndex + 1 else 0
            }
        }
    }
}
