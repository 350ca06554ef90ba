package com.norrilix.app

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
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
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

// Thermometer levels, each with its label, description, mood name, emoji, colour, message and
// suggested activities.
private val NIVEIS = listOf(
    NivelTermometro(1, "Muito Bem!",        "Estou feliz e animado",          "alegre",   "😁", CorVerde,
        "😁 Que ótimo! Continue assim!",
        listOf("Dançar 💃", "Brincar 🎮", "Contar para alguém 😊", "Cantar 🎵")),
    NivelTermometro(2, "Bem",               "Estou tranquilo e ok",           "contente", "😊", Color(0xFF8BD17C),
        "😊 Ótimo! Você está bem!",
        listOf("Respirar fundo 🌬️", "Tomar água 💧", "Passear 🚶", "Ler um livro 📖")),
    NivelTermometro(3, "Mais ou Menos",     "Não muito bem, não muito mal",   "sério",    "😐", Color(0xFFF4C20D),
        "😐 Tudo bem, vamos ajudar!",
        listOf("Respirar devagar 🌬️", "Pedir um abraço 🤗", "Tomar água 💧", "Ouvir música 🎵")),
    NivelTermometro(4, "Não Estou Bem",     "Estou triste ou cansado",        "triste",   "😢", Color(0xFFF28B50),
        "😢 Vou te ajudar!",
        listOf("Pedir ajuda 🆘", "Respirar fundo 🌬️", "Contar até 10 🔢", "Pedir um abraço 🤗")),
    NivelTermometro(5, "Com Muita Raiva",   "Estou muito mal agora",          "zangado",  "😡", Color(0xFFE53935),
        "😡 Calma! Você consegue!",
        listOf("Respirar bem devagar 🌬️", "Sair um pouco 🚶", "Contar até 20 🔢", "Apertar um objeto macio 🧸"))
)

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
                Modifier.fillMaxSize().background(CorCreme).verticalScroll(rememberScrollState())
            ) {
                Topo("💛 Emoções", aoVoltar)
                Text(
                    "Dizer como estou, entender as situações e me acalmar quando preciso.",
                    color = CorSuave, fontWeight = FontWeight.Bold,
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
                                texto = nome, imagem = pictoDe(pictos, fb.second),
                                textoAlt = fb.first, modifier = Modifier.weight(1f),
                                corFundo = Color(0xFFFFF6D6), tamanhoTexto = 19,
                                altura = 90.dp
                            ) { tela = chave }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun Termometro(dados: JSONObject, pictos: JSONObject?, servidor: Servidor, fala: Fala, aoVoltar: () -> Unit) {
    var nivel by remember { mutableStateOf<NivelTermometro?>(null) }
    // This is set in the same tap that sets nivel, and strategies only appear once nivel is set,
    // so registrarEmocao never receives the initial value.
    var uid by remember { mutableStateOf("") }
    // Starts from the server count, then registrarEmocao replaces it after each registered
    // strategy, without reloading dados.
    val acalmouEstado = remember { mutableIntStateOf(dados.optInt("acalmou_semana")) }
    var acalmou by acalmouEstado
    val festaEstado = remember { mutableStateOf<String?>(null) }
    var festa by festaEstado
    val scope = rememberCoroutineScope()
    // The emoji is optional; trim drops the trailing space, so "Respirar fundo" with no emoji
    // stays "Respirar fundo".
    val proprias = dados.optJSONArray("estrategias").objetos().map { "${it.getString("texto")} ${it.optString("emoji")}".trim() }
    Column(Modifier.fillMaxSize().background(CorCreme).verticalScroll(rememberScrollState())) {
        Topo("🌡️ Como Estou?", aoVoltar)
        Text("Toca em como você está se sentindo agora 👇", Modifier.fillMaxWidth().padding(8.dp), color = CorSuave, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        // Singular only for exactly one: 1 gives "vez", 2 gives "vezes".
        if (acalmou > 0) Text("🌟 Nesta semana você se acalmou $acalmou ${if (acalmou > 1) "vezes" else "vez"} sozinho!", Modifier.fillMaxWidth().padding(4.dp), color = CorRoxo, fontWeight = FontWeight.Black, textAlign = TextAlign.Center)
        festa?.let { Text(it, Modifier.fillMaxWidth().padding(12.dp).clip(RoundedCornerShape(16.dp)).background(CorRoxo).padding(12.dp), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center) }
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
            Secao(n.resposta) { lista.forEachIndexed { i, dica -> Text(dica, Modifier.fillMaxWidth().padding(vertical = 3.dp).clip(RoundedCornerShape(14.dp)).background(if (n.nivel >= 3 && i < proprias.size) Color(0xFFF6F1FF) else CorCreme).clickable { fala.falar(dica); scope.launch { registrarEmocao(servidor, n, dica, fala, uid, acalmouEstado, festaEstado) } }.padding(12.dp), fontSize = 18.sp, fontWeight = FontWeight.Bold) } }
        }
        Spacer(Modifier.height(30.dp))
    }
}

// ------------------------------------------------------------------ "Quem está..?"
@Composable
private fun QuemEsta(
    dados: JSONObject,
    pictos: JSONObject?,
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
                                    // once per round, with each answer and whether it was right at first try.
                                    if (acertos.size == 6) {
                                        scope.launch {
                                            enviarRespostasJogo(servidor, acertos)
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

@Composable
private fun Historias(dados: JSONObject, pictos: JSONObject?, fala: Fala, onVoltar: () -> Unit) {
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
    val historiaAberta = historiaSelecionadaAtual
    if (historiaAberta == null) {
        // Tela de lista de todas as histórias
        Column(Modifier.fillMaxSize().background(CorCreme).verticalScroll(rememberScrollState())) {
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
                    if (isH) Text("minha", color = CorRoxo, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        return
    }

    // Uma história foi selecionada - mostrar o conteúdo
    val paginas = objetos(historiaAberta.optJSONArray(if (isHistoria) "paginas" else "scenes"))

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

    Column(Modifier.fillMaxSize().background(CorCreme).verticalScroll(rememberScrollState())) {
        // Topo com botão voltar
        Topo(historiaAberta.getString(if (isHistoria) "titulo" else "title")) {
            historiaSelecionadaAtual = null
        }

        // Cartão da Cena
        Column(Modifier.fillMaxWidth().padding(14.dp).clip(RoundedCornerShape(22.dp))
            .background(Color.White).padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {

            // Indicador de página
            val totalPag = paginas.size
            // Shown 1-based, so index 0 of 3 reads "1 DE 3".
            Text("${if (isHistoria) "PÁGINA" else "CENA"} ${cenaIndex + 1} DE $totalPag",
                color = CorSuave, fontSize = 12.sp, fontWeight = FontWeight.Black)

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
                val emojiCena = if (isHistoria) cena.optString("icone").ifBlank { historiaAberta.optString("emoji", "📖") }
                else cena.optString("illus")
                Text(emojiCena, fontSize = 64.sp)
            }

            // Texto
            Text(textoCena, fontSize = 22.sp, fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center, modifier = Modifier.padding(top = 10.dp))

            // Para Quiz: pergunta e opções
            if (!isHistoria) {
                Text("❓ ${cena.optString("q")}", color = CorRoxo, fontSize = 18.sp,
                    fontWeight = FontWeight.Black, modifier = Modifier.padding(top = 10.dp))

                for ((i, o) in objetos(cena.optJSONArray("opts")).withIndex()) {
                    val correta = o.optBoolean("correct")
                    // Any answer, right or wrong, disables every option of this scene until
                    // "Próximo" clears it.
                    val respondido = respostaSelecionadaIdx != null
                    val corOpcao = if (respondido) {
                        // After answering, the correct option turns green and a wrong pick turns
                        // orange; other options keep the cream background.
                        if (correta) Color(0xFFE3F8E8) else if (respostaSelecionadaIdx == i) Color(0xFFFFE8D6) else CorCreme
                    } else CorCreme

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
                BotaoGrande("🔊 Ouvir", CorRoxo, Modifier.padding(top = 10.dp)) { fala.falar(textoCena) }
            }
        }

        // Botão próxima cena (SE não for quiz OU se já respondeu)
        if (isHistoria || respostaSelecionadaIdx != null) {
            // With 3 pages, only index 2 counts as last.
            val isUltimaCena = cenaIndex >= paginas.size - 1
            BotaoGrande(if (isUltimaCena) "🔄 Ler de novo" else "Próximo \u27a1\ufe0f", CorVerde,
                Modifier.fillMaxWidth().padding(14.dp)) {
                respostaSelecionadaIdx = null
                // Wraps from the last scene back to 0, and clearing the answer first means each
                // quiz question must be answered again. With 3 pages the index goes 0→1→2→0.
                cenaIndex = if (cenaIndex < paginas.size - 1) cenaIndex + 1 else 0
            }
        }
    }
}

/**
 * Respiração guiada — IN 4s, segura 2s, OUT 5s (estilo 4-2-5).
 */
@Composable
private fun Respiracao(fala: Fala, voltar: () -> Unit) {
  var rodando by remember { mutableStateOf(false) }
  var fase by remember { mutableStateOf("Toque em Começar") }
  var ciclos by remember { mutableIntStateOf(0) }
  // The scale runs from 0.6 to 1.0, so the 260 dp circle breathes between 156 dp and 260 dp.
  val escala = remember { Animatable(0.6f) }

  // Keyed on rodando, so each toggle cancels the running loop, even mid-animation, and restarts
  // this block. When stopped, the circle snaps back to its resting size.
  LaunchedEffect(rodando) {
    if (!rodando) { escala.snapTo(0.6f); return@LaunchedEffect }
    while (rodando) {
      fase = "Puxe o ar… 🌬️"; fala.falar("Puxe o ar")
      escala.animateTo(1.0f, tween(4000, easing = LinearEasing))
      fase = "Segure…"; delay(2000)
      fase = "Solte devagar… 💨"; fala.falar("Solte devagar")
      escala.animateTo(0.6f, tween(5000, easing = LinearEasing))
      // Counted only after a full 4 + 2 + 5 = 11 s cycle. Stopping during a cycle cancels it
      // before this line.
      ciclos++
    }
  }

  Column(
    modifier = Modifier.fillMaxSize().background(CorCreme),
    horizontalAlignment = Alignment.CenterHorizontally
  ) {
    // Stops the loop before leaving.
    Topo("🌬️ Respirar", { rodando = false; voltar() })
    Text("Vamos respirar juntos para ficar mais calmo 💙",
      modifier = Modifier.padding(12.dp), color = CorSuave,
      fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
    Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
      Box(
        modifier = Modifier.size(260.dp).scale(escala.value)
          .clip(CircleShape).background(Color(0xFF7EC8E3)),
        contentAlignment = Alignment.Center
      ) { Text("💙", fontSize = 60.sp) }
    }
    Text(fase, fontSize = 24.sp, fontWeight = FontWeight.Black)
    // Singular only for exactly one cycle.
    if (ciclos > 0) Text("$ciclos ${if (ciclos > 1) "respirações" else "respiração"}",
      color = CorSuave, fontWeight = FontWeight.Bold)
    BotaoGrande(
      if (rodando) "⏹️ Parar" else "▶️ Começar",
      if (rodando) Color(0xFFE53935) else CorVerde,
      Modifier.fillMaxWidth().padding(20.dp)
    ) { rodando = !rodando; if (!rodando) fase = "Muito bem!" }
  }
}
