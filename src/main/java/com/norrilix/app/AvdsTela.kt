/*
 * Turns the server's daily-living activity data, cached on the device, into an activities screen:
 * star progress, daily checklists, a grid of activities and a choice-card mode. TelaAvds starts
 * from the cached "avds" copy and refreshes it with servidor.buscar in an effect keyed on a reload
 * counter. The screen shows one of three views, chosen by state: a running activity (VamosFazer),
 * MinhasEscolhas, or the main scrolling column. When an activity finishes, the screen shows its
 * message for four seconds and refetches the data. The parsing helpers read with opt* for optional
 * keys, and with getString for keys that must be present, which throws JSONException when they are
 * missing.
 */
package com.norrilix.app

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.delay
import org.json.JSONObject

// ══════════════════════════════════════════════════════════════════════
// AVDs no app. Lidas do servidor e guardadas no aparelho, para abrir
// sem internet depois da primeira vez.
// ══════════════════════════════════════════════════════════════════════

fun passosDe(j: JSONObject, chaveFoto: String = "foto_url", chaveVideo: String = "video_url"): List<Passo> =
    objetos(j.optJSONArray("passos")).map { j ->
        Passo(
            texto = j.optString("texto"), icone = j.optString("icone", "⭐").ifBlank { "⭐" },
            segundos = j.optInt("segundos", 0), foto = j.optString(chaveFoto),
            video = j.optString(chaveVideo), opcoes = textos(j.optJSONArray("opcoes"))
        )
    }

/**
 * The data's own activities come first, then the "padrao" defaults, minus any default whose title
 * matches an own one ignoring case. For example, own "Escovar Dentes" hides default "escovar
 * dentes".
 */
fun atividadesDe(d: JSONObject): List<Atividade> {
    // Own activities take step media from passosDe's default keys "foto_url" and "video_url".
    val proprias = objetos(d.optJSONArray("atividades")).map {
        Atividade(
            it.getString("titulo"), it.optString("emoji", "⭐"),
            passosDe(it)
        )
    }
    val nomes = proprias.map { it.titulo.lowercase() }.toSet()
    // Defaults read their step media from the "foto" and "video" keys instead.
    val genericas = objetos(d.optJSONArray("padrao")).filter { it.getString("titulo").lowercase() !in nomes }
        .map { Atividade(it.getString("titulo"), it.optString("emoji", "⭐"), passosDe(it, "foto", "video")) }
    return proprias + genericas
}

/**
 * Every help entry needs "valor", "rotulo" and "emoji", or getString throws.
 */
fun ajudasDe(d: JSONObject): List<Ajuda> =
    objetos(d.optJSONArray("ajudas")).map { Ajuda(it.getString("valor"), it.getString("rotulo"), it.getString("emoji")) }

/**
 * Screen state lives here: the data, the running activity, choice mode, a transient notice and a
 * reload counter.
 */
@Composable
fun TelaAvds(servidor: Servidor, fala: Fala, aoVoltar: () -> Unit, aoSemAcesso: () -> Unit) {
    // Seeding from the cached copy lets the screen open offline; it stays null until the first
    // successful fetch.
    var dados by remember { mutableStateOf<JSONObject?>(servidor.guardado("avds")) }
    var fazendo by remember { mutableStateOf<Atividade?>(null) }
    var escolhas by remember { mutableStateOf(false) }
    var aviso by remember { mutableStateOf<String?>(null) }
    // This counter serves only as the fetch effect's key, so incrementing it reruns the fetch.
    var recarregar by remember { mutableIntStateOf(0) }
    val contexto = LocalContext.current

    // Runs on first composition and on each recarregar change. A null result keeps the current
    // data, and SemAcesso hands control to aoSemAcesso.
    LaunchedEffect(recarregar) {
        try {
            servidor.buscar("avds", "/api/v1/avds")?.let { dados = it }
        } catch (_: SemAcesso) {
            aoSemAcesso()
        }
    }
    // A new notice restarts the four-second timer; resetting to null reruns the effect, which then
    // does nothing.
    LaunchedEffect(aviso) { if (aviso != null) { delay(4000); aviso = null } }

    val d = dados
    // With neither cached nor fetched data, only the loading screen is drawn.
    if (d == null) {
        Carregando("Preparando as atividades…", aoVoltar); return
    }
    val pictos = d.optJSONObject("pictos")
    val atividades = atividadesDe(d)

    // The running activity takes priority over choice mode. Its config is found by exact title
    // under "config"; when that is missing, an empty object makes optInt give 0 and optBoolean
    // give false.
    fazendo?.let { at ->
        val cfg = d.optJSONObject("config")?.optJSONObject(at.titulo) ?: JSONObject()
        // On finish, the handler closes the activity, shows its message, bumps recarregar to
        // refetch, and opens the diploma URL with ACTION_VIEW when one was earned.
        VamosFazer(
            at, ajudasDe(d), cfg.optInt("encadeamento"), cfg.optBoolean("musica"), pictos,
            servidor, fala,
            aoTerminar = { r ->
                fazendo = null; aviso = r.mensagem; recarregar++
                // Um diploma ganho abre o seu PDF.
                r.diplomaId?.let { contexto.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(servidor.urlDiploma(it)))) }
            },
            aoSair = { fazendo = null }
        )
        // Returning here keeps the main screen from drawing underneath the activity.
        return
    }
    if (escolhas) {
        MinhasEscolhas(d, pictos, fala) { escolhas = false }
        return
    }

    Column(Modifier.fillMaxSize().background(CorCreme).verticalScroll(rememberScrollState())) {
        Topo("🧼 AVDs", aoVoltar)
        aviso?.let {
            Text(
                it, fontSize = 18.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center,
                color = Color.White, modifier = Modifier.fillMaxWidth().padding(14.dp)
                    .clip(RoundedCornerShape(16.dp)).background(CorVerde).padding(12.dp)
            )
        }

        val est = d.optJSONObject("estrelas") ?: JSONObject()
        // The goal defaults to 10 stars when "meta" is missing.
        val atual = est.optInt("atual"); val meta = est.optInt("meta", 10)
        // A blank prize counts as none, so the title omits the arrow part.
        val premio = est.optString("premio").takeIf { it.isNotBlank() }
        Secao("⭐ $atual de $meta" + (premio?.let { " → 🎁 $it" } ?: "")) {
            // The fraction divides by a goal of at least 1 and is capped at 1. For example, 12 of
            // 10 gives 1.2, shown as a full bar; a goal of 0 divides by 1.
            LinearProgressIndicator(
                progress = { (atual.toFloat() / meta.coerceAtLeast(1)).coerceAtMost(1f) },
                modifier = Modifier.fillMaxWidth().height(14.dp).clip(RoundedCornerShape(7.dp)),
                color = CorVerde, trackColor = Color(0xFFF1EEF7)
            )
            if (est.optBoolean("chegou")) Text(
                "🏆 Chegou! Peça o seu prêmio.",
                color = CorVerde, fontWeight = FontWeight.Black, modifier = Modifier.padding(top = 6.dp)
            )
            // The diploma line appears only when the list is non-empty, with titles joined by " ·
            // ".
            objetos(d.optJSONArray("diplomas")).takeIf { it.isNotEmpty() }?.let { lista ->
                Text(
                    "🎓 " + lista.joinToString(" · ") { it.getString("atividade") },
                    color = CorRoxo, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 6.dp)
                )
            }
        }

        // These are the titles done today; checklist items and grid cards match against them by
        // exact text.
        val feitas = textos(d.optJSONArray("feitas_hoje")).toSet()
        objetos(d.optJSONArray("checklists")).forEach { l ->
            val itens = textos(l.optJSONArray("itens"))
            // Items [A, B, C] with A and C done give "2 de 3".
            val qtd = itens.count { it in feitas }
            Secao("${l.optString("emoji")} ${l.getString("nome")} · $qtd de ${itens.size}") {
                itens.forEach { it ->
                    val at = atividades.firstOrNull { a -> a.titulo == it }
                    Row(
                        Modifier.fillMaxWidth().padding(vertical = 3.dp)
                            .clip(RoundedCornerShape(14.dp))
                            .background(if (it in feitas) Color(0xFFE3F8E8) else Color(0xFFF6F1FF))
                            .clickable { at?.let { a -> fazendo = a } }.padding(10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(if (it in feitas) "✅" else "⬜", fontSize = 24.sp)
                        // The picto image appears only when pictoDe returns a URL for this text.
                        pictoDe(pictos, it)?.let { s ->
                            AsyncImage(
                                s, null,
                                Modifier.padding(horizontal = 8.dp).size(40.dp)
                            )
                        }
                        Text(it, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }

        Secao("✅ Vamos Fazer") {
            BotaoGrande(
                "🃏 Minhas Escolhas", Color(0xFFE056A0),
                Modifier.fillMaxWidth()
            ) { escolhas = true }
            Spacer(Modifier.height(10.dp))
            // Adaptive fits as many columns of at least this width as the screen allows, with
            // wider cells on tablets.
            val celula = if (LocalTablet.current) 180.dp else 140.dp
            // The maximum height bounds the grid, because a lazy grid inside a vertically
            // scrolling column cannot measure with unbounded height.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(celula),
                modifier = Modifier.heightIn(max = 2000.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                items(atividades) { a ->
                    val cor = if (a.titulo in feitas) Color(0xFFEAF7E8) else Color(0xFFFFFDF7)
                    Column(
                        Modifier.clip(RoundedCornerShape(18.dp)).background(cor).clickable { fazendo = a }
                            .padding(10.dp), horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            pictoDe(pictos, a.titulo)?.let { s ->
                                AsyncImage(
                                    s, null,
                                    Modifier.padding(end = 6.dp).size(36.dp)
                                )
                            }
                            Text(a.emoji, fontSize = 28.sp)
                        }
                        Text(
                            a.titulo, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold,
                            textAlign = TextAlign.Center
                        )
                        if (a.titulo in feitas) Text("✅", fontSize = 18.sp)
                    }
                }
            }
        }
        Spacer(Modifier.height(30.dp))
    }
}

// ── Modo Minhas Escolhas ──────────────────────────────────────────────
@Composable
fun MinhasEscolhas(d: JSONObject, pictos: JSONObject?, fala: Fala, aoVoltar: () -> Unit) {
    // MinhasEscolhas shows one choice card at a time, speaks its question, and marks the option
    // tapped.
    val lista = objetos(d.optJSONArray("escolhas"))
    var idx by remember { mutableIntStateOf(0) }
    var escolhida by remember { mutableStateOf<String?>(null) }
    // With no cards, the mode is left at once.
    if (lista.isEmpty()) {
        aoVoltar(); return
    }
    // The modulo makes "Próxima" cycle: with 3 cards, idx 4 shows card index 1.
    val s = lista[idx % lista.size]
    val questao = s.getString("q")
    // Keyed on idx, this clears the previous choice and speaks the question once per card, not on
    // every recomposition.
    LaunchedEffect(idx) { escolhida = null; fala.falar(questao) }

    Column(Modifier.fillMaxSize().background(CorCreme)) {
        Topo("🃏 Minhas Escolhas", aoVoltar)
        Text(
            questao, fontSize = 26.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth().clickable { fala.falar(questao) }.padding(14.dp)
        )
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = Modifier.weight(1f).padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            val opts = objetos(s.optJSONArray("opts"))
            items(opts) { o ->
                val escolheu = escolhida == o.getString("rotulo")
                // Correct options get the green background whether or not they are chosen; the
                // border shows the choice.
                val cor = if (o.optBoolean("correta")) Color(0xFFEAF7E8) else Color(0xFFFFFDF7)
                Column(
                    Modifier.clip(RoundedCornerShape(18.dp)).background(cor)
                        .border(
                            if (escolheu) 4.dp else 1.dp,
                            if (escolheu) CorVerde else Color(0xFFEEE6D8), RoundedCornerShape(18.dp)
                        )
                        .clickable { escolhida = o.getString("rotulo"); fala.falar(o.getString("fala")) }
                        .padding(12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The picto is looked up by the option's "q"; without one, the emoji is shown.
                    val url = pictoDe(pictos, o.optString("q"))
                    if (url != null) {
                        AsyncImage(
                            url, null,
                            Modifier.size(72.dp)
                        )
                    } else Text(o.optString("emoji"), fontSize = 46.sp)
                    Text(
                        o.getString("rotulo"), fontSize = 16.sp, fontWeight = FontWeight.ExtraBold,
                        textAlign = TextAlign.Center
                    )
                    // The check mark appears only on correct options not flagged "proposta".
                    if (o.optBoolean("correta") && !o.optBoolean("proposta")) Text(
                        "✅", fontSize = 22.sp
                    )
                }
            }
        }
        BotaoGrande(
            "Próxima ➡️", CorRoxo, Modifier.fillMaxWidth().padding(14.dp)
        ) { idx++ }
    }
}

/**
 * Carregando is a plain waiting screen with a back bar and centred text, noting that internet is
 * needed the first time.
 */
@Composable
fun Carregando(texto: String, aoVoltar: () -> Unit) {
    Column(Modifier.fillMaxSize().background(CorCreme)) {
        Topo("", aoVoltar)
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(
                texto + "\n\n(Na primeira vez precisa de internet.)",
                color = CorSuave,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
        }
    }
}
