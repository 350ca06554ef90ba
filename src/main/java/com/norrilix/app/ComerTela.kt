/*
 * Builds the meal-time screen from a JSON page that the server sends, and lets a caregiver record
 * how far a child got with a food. TelaComer keeps all form state itself: chosen food, chosen
 * level, marked sensations and free-text food. It walks a flow of picking a food, then a level,
 * then optional sensations, after which registrar posts the record and bumps a counter that makes
 * the page load again. While active, a recipe walkthrough (VamosFazer) or the Ampulheta meal timer
 * replaces the whole page. GradeFiguras lays out picture cards in fixed rows, and Brincadeiras
 * reports food play through a callback that TelaComer records as level 2.
 */
package com.norrilix.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Shared by the start-meal button and the timer's remaining-time wedge.
 */
private val Laranja = Color(0xFFE07A1F)

/**
 * Maps the device's local hour to the meal key sent with every record, using half-open bands: 9:59
 * is hour 9 and gives "cafe", while 10:00 gives "lanche_manha". Because the first band is hour <
 * 10, hours 0 to 9 after midnight also give "cafe", so "ceia" only covers hours 21 to 23.
 */
private fun refeicaoAgora(): String {
    // HOUR_OF_DAY is on a 24-hour clock, so 3 pm reads as 15 and lands in "lanche_tarde".
    val hora = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY)
    return when {
        hora < 10 -> "cafe"; hora < 12 -> "lanche_manha"
        hora < 15 -> "almoco"; hora < 18 -> "lanche_tarde"
        hora < 21 -> "jantar"; else -> "ceia"
    }
}

// ── Tela ───────────────────────────────────────────────────────────
/** Página de Hora de Comer. */
@Composable
fun TelaComer(servidor: Servidor, fala: Fala, aoVoltar: () -> Unit, aoSemAcesso: () -> Unit) {
    // Seeded from servidor.guardado("comer"), the same key that buscar is given below; when this
    // is non-null the page renders at once instead of the loading screen.
    var dados by remember {
        mutableStateOf(servidor.guardado("comer"))
    }
    // Incrementado para recarregar a página do servidor.
    var recarregar by remember { mutableIntStateOf(0) }
    // Name of the food being recorded; while null, steps 2 and 3 are hidden. The grid, the
    // free-text field, the pairing cards and the games can all set it, and each path also clears
    // nivelEscolhido.
    var alimento by remember {
        mutableStateOf<String?>(null)
    }
    // Level object picked in step 2; a non-null value switches the form to the sensations step. It
    // is reset whenever the food changes, so a new food always asks for its level again.
    var nivelEscolhido by remember {
        mutableStateOf<JSONObject?>(null)
    }
    // Sensações marcadas pela criança
    val sensacoes = remember {
        // Holds sensation "id" values, not labels, and is a snapshot-state list, so toggling a
        // card recomposes its highlight.
        mutableStateListOf<String>()
    }
    // Notice shown at the top of the page; the LaunchedEffect keyed on it clears it after 4
    // seconds.
    var aviso by remember {
        mutableStateOf<String?>(null)
    }
    // While true, the whole screen is replaced by Ampulheta until its close callback sets this
    // back to false.
    var ampulhetaAtiva by remember { mutableStateOf(false) }
    // A non-null activity shows VamosFazer instead of the page; it is checked before the timer, so
    // it wins if both are set.
    var atividadeAtual by remember { mutableStateOf<Atividade?>(null) }
    // Free-text food, capped at 60 characters on every edit and emptied by registrar.
    var outro by remember {
        mutableStateOf("")
    }
    // Scope tied to this composition, so a send still in flight is cancelled if the screen leaves.
    val scope = rememberCoroutineScope()

    // Sends the record of the chosen food and clears the form; on reply shows the notice,
    // speaks it and bumps the reload counter.
    fun registrar(nivel: JSONObject, obs: String = "") {
        // Nothing is sent without a food; the game callback sets alimento just before calling here
        // for this reason.
        val a = alimento ?: return
        // The level goes out as a string built from the integer "valor", so a valor of 3 is sent
        // as "3"; getInt throws if the level object has no "valor".
        val corpo = JSONObject().put("alimento", a)
            .put("nivel", nivel.getInt("valor").toString())
            .put("refeicao", refeicaoAgora())
            .put("sensacoes", JSONArray(sensacoes.toList()))
        // An observation is only attached when it has text; plain level records carry no "obs"
        // key.
        if (obs.isNotBlank()) corpo.put("obs", obs)
        // The form is reset at once, whatever the reply holds, so a second tap sends nothing and
        // the next record starts empty.
        alimento = null
        nivelEscolhido = null
        sensacoes.clear()
        outro = ""
        // The network call runs off the click handler; the form has already been reset by the time
        // it starts.
        scope.launch {
            // A null reply is tolerated: conquista is then null and the notice falls through to
            // the level-based messages.
            val r = servidor.enviar("/api/v1/comer/registro", corpo, true)
            val conquista = r?.optJSONObject("conquista")
            // The first matching case wins: an achievement, then valor ≥ 6, then valor ≥ 1, then
            // anything lower. For example, a game record (valor 2) with no achievement shows "⭐
            // Muito bem! Brincou".
            aviso = when {
                conquista != null -> "⭐ Estrela nova! " + conquista.optString("texto")
                nivel.getInt("valor") >= 6 -> "🎉 Comeu! Muito bem!"
                nivel.getInt("valor") >= 1 -> "⭐ Muito bem! " + nivel.optString("rotulo")
                else -> "👍 Anotado. Tudo bem!"
            }
            // Speaks the achievement text followed by "Muito bem!" when there is one; otherwise
            // the phrase depends only on whether the level is at least 1.
            fala.falar(conquista?.optString("texto")?.let { "$it Muito bem!" }
                ?: if (nivel.getInt("valor") >= 1) "Muito bem!" else "Tudo bem")
            // Bumping the counter restarts the fetch effect, so today's list and the stars reflect
            // the new record.
            recarregar++
        }
    }

    // Playing with the food is recorded as level 2 ("Brincou"), with the game noted in the observation.
    val brincadeiraEscolhida = { nomeAlimento: String, titulo: String ->
        alimento = nomeAlimento
        registrar(JSONObject().put("valor", 2).put("rotulo", "Brincou"), "Brincadeira: $titulo")
    }

    // (Re)carrega a página do servidor quando recarregar muda.
    LaunchedEffect(recarregar) {
        // A null result keeps the current page. SemAcesso is handed to aoSemAcesso, and any other
        // exception is not caught here.
        try {
            servidor.buscar("comer", "/api/v1/comer")?.let { dados = it }
        } catch (_: SemAcesso) { aoSemAcesso() }
    }

    // mensagem some sozinha depois de alguns segundos
    LaunchedEffect(aviso) {
        // Keyed on the text, so a new notice cancels the previous wait and gets its own full 4
        // seconds; setting null ends the cycle.
        if (aviso != null) { delay(4000); aviso = null }
    }

    val d = dados
    // Only reached when both the seeded value and every fetch so far gave nothing; the early
    // return skips the rest of the page.
    if (d == null) { Carregando("Preparando a Hora de Comer…", aoVoltar); return }

    // May be null; it is passed as-is to pictoDe and VamosFazer.
    val pictos = d.optJSONObject("pictos")
    val atividadeAgora = atividadeAtual
    if (atividadeAgora != null) {
        // The finish callback closes the activity, shows fim.mensagem as the notice and reloads
        // the page; the second callback only closes it, without a reload.
        VamosFazer(
            atividadeAgora,
            listOf(
                Ajuda("independente", "Sozinho", "🙌"),
                Ajuda("verbal", "Ajuda verbal", "🗣️"),
                Ajuda("gestual", "Gesto", "👉"),
                Ajuda("fisica", "Ajuda física", "🤝"),
            ),
            0,
            false,
            pictos,
            servidor, fala, { fim ->
                atividadeAtual = null
                aviso = fim.mensagem
                recarregar++
            },
            { atividadeAtual = null },
        )
        // The return keeps the normal page from being composed underneath the activity.
        return
    }

    if (ampulhetaAtiva) {
        // Falls back to 20 minutes when the page has no "tempo_refeicao"; Ampulheta then clamps
        // the value to 5–60.
        val minutos = d.optInt("tempo_refeicao", 20)
        Ampulheta(minutos, fala) { ampulhetaAtiva = false }
        return
    }

    // The page scrolls as a whole, which is why the sensations grid further down needs a height
    // cap.
    Column(
        Modifier.fillMaxSize().background(CorCreme).verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.Start,
    ) {
        Topo("🍽️ Hora de Comer", aoVoltar)

        // Aviso temporário
        aviso?.let { msg ->
            Text(
                msg, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth().padding(14.dp)
                    .clip(RoundedCornerShape(16.dp)).background(CorVerde).padding(12.dp),
            )
        }

        // Opens the timer mode; the page returns when the timer's close link is tapped.
        BotaoGrande(
            "⏳ Começar a refeição", Laranja,
            Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp),
        ) { ampulhetaAtiva = true }

        val cardapioDoDia = d.optJSONArray("cardapio_hoje").objetos()
        if (cardapioDoDia.isNotEmpty()) {
            Secao("📅 Hoje tem", cardapioSecao(cardapioDoDia, pictos, fala))
        }

        val cadeiasJson = d.optJSONArray("cadeias").objetos()
        if (cadeiasJson.isNotEmpty()) {
            // Each chain is one tappable row that speaks either the finished message or the food
            // in its "agora" field.
            Secao("🌉 Meu caminho") {
                for (cadeia in cadeiasJson) {
                    Row(
                        Modifier.fillMaxWidth().clickable {
                            fala.falar(
                                if (cadeia.optBoolean("concluida")) "Consegui! Cheguei no final!"
                                else "Agora é a vez de: ${cadeia.optString("agora")}",
                            )
                        }.padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // An arrow is drawn before every step except the first, so three steps
                        // read "A → B → C".
                        cadeia.optJSONArray("passos").objetos().forEachIndexed { i, passo ->
                            if (i > 0) Text(" → ", color = Color(0xFFB9A9D9), fontWeight = FontWeight.Black)
                            val estado = passo.optString("estado")
                            // Any state other than "feito" or "agora", including a missing one,
                            // shows the lock mark and the lilac background.
                            val marca = when (estado) { "feito" -> "✅ "; "agora" -> "👉 "; else -> "🔒 " }
                            Text(
                                marca + passo.getString("alimento"),
                                modifier = Modifier.clip(RoundedCornerShape(10.dp))
                                    .background(Color(
                                        when (estado) {
                                            "feito" -> 0xFFE3F8E8; "agora" -> 0xFFFFF6D6
                                            else -> 0xFFF1EEF7
                                        }
                                    )).padding(6.dp),
                                fontSize = 14.sp, fontWeight = FontWeight.Bold,
                            )
                        }
                    }
                }
            }
        }

        PratoDividido(d, pictos, fala)

        val pareamentosDoDia = d.optJSONArray("pareamentos").objetos()
        // Each pairing shows an optional familiar "ponte" food next to the new "alvo" food.
        if (pareamentosDoDia.isNotEmpty()) {
            Secao("🎯 Meu prato de hoje") {
                Text(
                    "Primeiro o que eu já gosto, depois vou experimentar o novo.",
                    color = CorSuave, fontSize = 13.sp,
                )
                for (par in pareamentosDoDia) {
                    Row(
                        Modifier.fillMaxWidth().padding(top = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // With a blank bridge, only the target card is placed and, as the only
                        // weighted child, it takes the full row width.
                        if (par.optString("ponte").isNotBlank()) {
                            CartaoFigura(
                                par.getString("ponte"),
                                pictoDe(pictos, par.getString("ponte")), "🍽️",
                                Modifier.weight(1f), Color(0xFFFFF6D6),
                            ) {
                                // Picking a card works like the grid: it sets the food, clears the
                                // level and speaks the name.
                                alimento = par.getString("ponte"); nivelEscolhido = null
                                fala.falar(par.getString("ponte"))
                            }
                            Text(" + ", fontSize = 26.sp, fontWeight = FontWeight.Black)
                        }
                        CartaoFigura(
                            par.getString("alvo"),
                            pictoDe(pictos, par.getString("alvo")), "⭐",
                            Modifier.weight(1f), Color(0xFFF6F1FF),
                        ) {
                            alimento = par.getString("alvo"); nivelEscolhido = null
                            fala.falar(par.getString("alvo"))
                        }
                    }
                }
            }
        }

        Secao("1️⃣ O que tem no prato?") {
            val alimentosDoDia = d.optJSONArray("alimentos").textos()
            // The card equal to alimento is drawn as selected; tapping any card restarts the level
            // question for that food.
            GradeFiguras(alimentosDoDia, pictos, alimento) {
                alimento = it; nivelEscolhido = null; fala.falar(it)
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Both Done and OK set the trimmed text as the food and clear the level, but only
                // OK speaks it. The field keeps its text until registrar empties it.
                OutlinedTextField(
                    value = outro, onValueChange = { outro = it.take(60) },
                    modifier = Modifier.weight(1f),
                    label = { Text("Outro alimento") },
                    keyboardActions = KeyboardActions(onDone = {
                        if (outro.isNotBlank()) { alimento = outro.trim(); nivelEscolhido = null }
                    }),
                    singleLine = true,
                )
                BotaoGrande("OK", CorRoxo, Modifier.padding(start = 8.dp)) {
                    if (outro.isNotBlank()) { alimento = outro.trim(); nivelEscolhido = null; fala.falar(outro) }
                }
            }
        }

        // Steps 2 and 3 appear only while a food is chosen, and registrar clears it when
        // recording.
        val escolhido = alimento
        if (escolhido != null) {
            val nivelAgora = nivelEscolhido
            if (nivelAgora == null) {
                Secao("2️⃣ Até onde chegou com $escolhido?") {
                    // One tappable row for each level object sent by the server.
                    for (n in d.optJSONArray("niveis").objetos()) {
                        Row(
                            Modifier.fillMaxWidth().padding(vertical = 3.dp)
                                .clip(RoundedCornerShape(14.dp)).background(CorCreme)
                                .clickable {
                                    // Valor 0 registra direto, sem perguntar sensações.
                                    if (n.getInt("valor") == 0) {
                                        // Clears leftovers from an earlier attempt so the level-0
                                        // record goes out with an empty sensations array.
                                        sensacoes.clear()
                                        registrar(n)
                                    } else {
                                        // Any other level moves the form to step 3 with no
                                        // sensations marked.
                                        nivelEscolhido = n
                                        sensacoes.clear()
                                    }
                                    fala.falar(n.getString("rotulo"))
                                }
                                .heightIn(min = 52.dp).padding(10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(n.optString("emoji"), fontSize = 30.sp, modifier = Modifier.width(42.dp))
                            Column {
                                Text(n.getString("rotulo"), fontSize = 17.sp, fontWeight = FontWeight.Bold)
                                // Optional hint line; an empty or missing "exige" shows nothing.
                                val exige = n.optString("exige")
                                if (exige.isNotBlank())
                                    Text(exige, color = CorSuave, fontSize = 13.sp)
                            }
                        }
                    }
                }
            } else {
                Secao("3️⃣ Como foi? (pode pular)") {
                    // Sensações como figuras em grade.
                    val sensacoesDaArvore = d.optJSONArray("sensacoes").objetos()
                    // A lazy grid placed inside a vertically scrolling column needs a bounded
                    // height, and the 1200.dp cap provides one; without it, Compose fails at
                    // measure time.
                    LazyVerticalGrid(
                        columns = GridCells.Adaptive(96.dp),
                        modifier = Modifier.heightIn(max = 1200.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        items(sensacoesDaArvore) { sens ->
                            val selecionado = sens.getString("id") in sensacoes
                            CartaoFigura(
                                sens.getString("rotulo"),
                                pictoDe(pictos, sens.getString("rotulo")), sens.optString("emoji", "💬"),
                                Modifier.fillMaxWidth(),
                                if (selecionado) Color(0xFFCFFFC0) else Color.White,
                            ) {
                                // Tapping toggles the id, adding it if absent and removing it if
                                // present.
                                if (sens.getString("id") in sensacoes) sensacoes.remove(sens.getString("id"))
                                else sensacoes.add(sens.getString("id"))
                                fala.falar(sens.getString("rotulo"))
                            }
                        }
                    }
                    Row(
                        Modifier.padding(top = 10.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Records the chosen level with whatever sensations are marked.
                        BotaoGrande("✓ Pronto", CorVerde, Modifier.weight(1f)) {
                            registrar(nivelAgora)
                        }
                        BotaoGrande("Pular", Color(0xFFB9A9D9), Modifier.weight(1f)) {
                            // Skipping clears the marks first, so the record carries an empty
                            // sensations array.
                            sensacoes.clear()
                            registrar(nivelAgora)
                        }
                    }
                }
            }
        }

        // Conquistas (estrelas)
        val conquistas = d.optJSONArray("conquistas").objetos()
        if (conquistas.isNotEmpty()) {
            Secao("⭐ Minhas estrelas") {
                // Achievement pictures come through the index-aligned legend list instead of a
                // pictos lookup, and no card is marked selected; a tap speaks the text without the
                // star prefix.
                GradeFiguras(
                    conquistas.map { c -> "⭐ ${c.getString("texto")}" },
                    null, null,
                    // figura da conquista = figura do alimento dela
                    conquistas.map { pictoDe(pictos, it.getString("alimento")) },
                ) { fala.falar(it.removePrefix("⭐ ")) }
            }
        }

        Secao("📅 Hoje") {
            val hoje = d.optJSONArray("hoje").objetos()
            if (hoje.isEmpty()) {
                Text("Nada anotado hoje ainda.", color = CorSuave)
            }
            // Levels are indexed by "valor" for lookup; associateBy keeps the last level on
            // duplicate values. A record whose level is not found shows blank emoji and label.
            val niveis = d.optJSONArray("niveis").objetos().associateBy { it.getInt("valor") }
            for (h in hoje) {
                val n = niveis[h.getInt("nivel")]
                Text(
                    "${n?.optString("emoji") ?: ""} ${h.getString("alimento")} · " +
                        "${n?.optString("rotulo") ?: ""} · ${h.optString("refeicao")}",
                    Modifier.padding(vertical = 4.dp), fontWeight = FontWeight.Bold,
                )
            }
        }

        // A finished game goes to brincadeiraEscolhida, which records it as level 2.
        Brincadeiras(d, fala, brincadeiraEscolhida)

        // Cozinhar junto: tocar numa receita abre o passo a passo.
        Secao("👩‍🍳 Cozinhar junto") {
            // One row per recipe; tapping a row swaps the page for its step-by-step activity.
            for (r in d.optJSONArray("receitas").objetos()) {
                Row(
                    Modifier.fillMaxWidth().padding(vertical = 3.dp)
                        .clip(RoundedCornerShape(14.dp)).background(CorCreme)
                        .clickable {
                            val titulo = r.getString("titulo")
                            val emoji = r.optString("emoji", "👩‍🍳")
                            // Each recipe step becomes a Passo with its text, an icon that
                            // defaults to a star and seconds that default to 0; the remaining
                            // Passo arguments are left empty.
                            atividadeAtual = Atividade(
                                titulo, emoji,
                                r.optJSONArray("passos").objetos().map { p ->
                                    Passo(
                                        p.getString("texto"), p.optString("icone", "⭐"), p.optInt("segundos", 0),
                                        "", "", emptyList(),
                                    )
                                }, r.optString("alimento"),
                            )
                        }
                        .padding(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                        Text(
                            "${r.optString("emoji")} ${r.getString("titulo")}",
                            Modifier.weight(1f), fontSize = 17.sp, fontWeight = FontWeight.Bold,
                        )
                    // A recipe without a "passos" array reads "0 passos".
                    Text("${r.optJSONArray("passos")?.length() ?: 0} passos", color = CorSuave)
                }
            }
        }

        // Bottom space so the last section is not flush with the screen edge.
        Spacer(Modifier.height(30.dp))
    }
}


/**
 * Splits the texts into rows of a fixed column count. Each card's picture comes from legendas at
 * the item's flat index, falling back to pictoDe when there is no legend. For example, 7 items on
 * a phone give rows of 3, 3 and 1, and the last item uses legend index 2·3+0 = 6.
 */
@Composable
fun GradeFiguras(
    textos: List<String>,
    pictos: JSONObject?,
    selecionado: String? = null,
    legendas: List<String?>? = null,
    aoTocar: (String) -> Unit,
) {
    // Tablets show five pictures per row, phones three.
    val colunas = if (LocalTablet.current) 5 else 3
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // chunked leaves a short last row when the count is not a multiple of the column count.
        textos.chunked(colunas).forEachIndexed { linha, itens ->
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                itens.forEachIndexed { j, t ->
                    val picto = legendas?.getOrNull(linha * colunas + j) ?: pictoDe(pictos, t)
                    // The selected card gets a lilac background and a purple border; the others
                    // get cream with a transparent border.
                    CartaoFigura(
                        t, picto, "🍽️", Modifier.weight(1f),
                        if (t == selecionado) Color(0xFFF6F1FF) else CorCreme,
                        if (t == selecionado) CorRoxo else Color.Transparent,
                        14, 56.dp,
                    ) { aoTocar(t) }
                }
                // Fill the last row so the cards keep the same width.
                repeat(colunas - itens.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/** Brincadeiras com a comida: ao tocar, abre um campo para anotar o alimento usado. */
@Composable
fun Brincadeiras(d: JSONObject, fala: Fala, aoFazer: (String, String) -> Unit) {
    // Title of the game whose input row is open; only one title is held at a time. Games that
    // share a title open together.
    var aberta by remember { mutableStateOf<String?>(null) }
    // One text value is shared by every game, so text typed under one game is still there when
    // another is opened.
    var alimento by remember { mutableStateOf("") }
    Secao("🎨 Brincar com a comida") {
        Text("Sem precisar comer! Mexer no alimento já é um passo.", fontSize = 13.sp, color = CorSuave)
        // Each game is a tappable card; tapping it opens its input row and speaks the title and
        // description.
        objetos(d.optJSONArray("brincadeiras")).forEach { b ->
            val t = b.getString("titulo")
            Column(Modifier.fillMaxWidth().padding(vertical = 3.dp).clip(RoundedCornerShape(14.dp))
                .background(CorCreme)
                .clickable { aberta = t; fala.falar("$t. ${b.optString("texto")}") }.padding(12.dp)) {
                Text(b.optString("emoji") + " " + t, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                Text(b.optString("texto"), fontSize = 13.sp, color = CorSuave)
                // The input row appears only under the open game, and tapping the same card again
                // leaves it open.
                if (aberta == t) {
                    Row(Modifier.padding(top = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                        OutlinedTextField(alimento, { alimento = it.take(60) }, modifier = Modifier.weight(1f),
                            label = { Text("Qual alimento?") }, singleLine = true)
                        BotaoGrande("Fizemos! ⭐", CorVerde, Modifier.padding(start = 8.dp)) {
                            // Blank input does nothing. Otherwise the trimmed food and the title
                            // are reported, then the field is emptied and the row closed.
                            if (alimento.isNotBlank()) { aoFazer(alimento.trim(), t); alimento = ""; aberta = null }
                        }
                    }
                }
            }
        }
    }
}

// Cor da fatia de tempo que ainda falta na ampulheta

/* ─────────────────── modo "Hora de comer": ampulheta ─────────────────── */
@Composable
fun Ampulheta(minutos: Int, fala: Fala, aoFechar: () -> Unit) {
    // Minutes are clamped before converting to seconds: 3 becomes 300 s, 20 becomes 1200 s and 90
    // becomes 3600 s.
    val total = minutos.coerceIn(5, 60) * 60
    // Remembered once with no key, so a different minutos on a later recomposition does not
    // restart the count.
    var restante by remember { mutableIntStateOf(total) }
    // Runs once when the timer appears and is cancelled when it leaves, so closing early skips the
    // end announcement.
    LaunchedEffect(Unit) {
        fala.falar("Hora de comer! Vamos sentar juntos.")
        // Ticks down one second per loop until zero, then speaks the end message once.
        while (restante > 0) { delay(1000L); restante -= 1 }
        fala.falar("Acabou o tempo! Muito bem!")
    }
    Column(
        Modifier.fillMaxSize().background(Color(0xFFFFF6EA)).padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center,
    ) {
        Text("⏳ Hora de comer", fontSize = 30.sp, fontWeight = FontWeight.Black)
        // Goes from 1 at the start to 0 at the end; 600 s left of 1200 gives 0.5, a wedge of 180°.
        val fracao = restante.toFloat() / total   // fração do tempo que ainda falta
        // Drawing order matters: a pale disc first, then the orange wedge clockwise from 12
        // o'clock (−90°), then a disc in the background colour over the middle. Its radius is 0.37
        // of the smaller side, about 89.dp on the 240.dp face, which leaves the wedge showing as a
        // ring.
        Box(
            Modifier.padding(24.dp).size(240.dp).drawBehind {
                // fundo claro do mostrador
                drawCircle(Color(0xFFF1EEF7))
                // fatia laranja proporcional ao tempo que falta, a partir do topo
                drawArc(Laranja, startAngle = -90f, sweepAngle = 360f * fracao, useCenter = true,
                        size = Size(size.width, size.height), topLeft = Offset.Zero)
                // miolo da cor do fundo: a fatia aparece como um anel
                drawCircle(Color(0xFFFFF6EA), radius = size.minDimension * 0.37f)
            },
            contentAlignment = Alignment.Center,
        ) { Text("🍽️", fontSize = 70.sp) }
        Text(
            if (restante > 0) "Fico sentado até a areia acabar." else "Acabou o tempo! Muito bem!",
            fontSize = 19.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
        )
        // The ask-to-leave button only appears once the count has reached zero.
        if (restante == 0) {
            BotaoGrande("🙋 Posso sair da mesa?", CorVerde, Modifier.padding(top = 18.dp)) {
                fala.falar("Posso sair da mesa?")
            }
        }
        // Closing is always available; in TelaComer it sets ampulhetaAtiva back to false.
        Text("Fechar", fontWeight = FontWeight.Bold, color = CorSuave,
            modifier = Modifier.padding(top = 24.dp).clickable { aoFechar() })
    }
}
