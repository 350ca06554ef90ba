/*
 * Renders the therapy screen as three views: a grid of programs, one program's activities grouped
 * into category sections, and a running activity shown through VamosFazer. Data starts from
 * servidor.guardado("programas") and is replaced when the fetch in the first LaunchedEffect
 * returns, while a SemAcesso thrown there calls aoSemAcesso. The local states selecionado and
 * fazendo decide which view is drawn, and each branch returns early. fazendo is checked first, so
 * an open activity covers the other views. When an activity ends, its message becomes aviso, and a
 * second effect clears it after four seconds.
 */
package com.norrilix.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import org.json.JSONObject

/**
 * A missing or unparsable color (optString gives "") throws in parseColor and falls back to
 * CorRoxo.
 */
internal fun corDe(hex: String) =
    try { Color(android.graphics.Color.parseColor(hex)) } catch (e: Exception) { CorRoxo }

/** 🧩 Tela de Terapia: lista os programas e as atividades de cada um. */
@Composable
fun TelaTerapia(servidor: Servidor, fala: Fala, aoVoltar: () -> Unit, aoSemAcesso: () -> Unit,
                abrir: (String) -> Unit) {                     // abrir("avds"/"emocoes") => módulos próprios
    // dados starts from the cached value so the screen can draw before the network call; null
    // means nothing is cached and the loading view is shown.
    var dados by remember { mutableStateOf(servidor.guardado("programas")) }
    var selecionado by remember { mutableStateOf<JSONObject?>(null) }
    var fazendo by remember { mutableStateOf<Atividade?>(null) }
    var aviso by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(Unit) {
        // A null result from buscar keeps the current data; only a non-null response replaces it.
        try { servidor.buscar("programas", "/api/v1/programas")?.let { dados = it } }
        catch (e: SemAcesso) { aoSemAcesso() }
    }
    // Keyed on aviso, so each new message restarts the 4000 ms timer; setting it back to null
    // relaunches the effect, which then does nothing.
    LaunchedEffect(aviso) { if (aviso != null) { delay(4000); aviso = null } }

    val d = dados
    // return ends this composition pass early, which is why each view branch below also returns
    // instead of nesting.
    if (d == null) { Carregando("Preparando a terapia…", aoVoltar); return }
    val pictos = d.optJSONObject("pictos")
    val programas = objetos(d.optJSONArray("programas"))
    val sel = selecionado

    // Atividade aberta por dentro
    fazendo?.let { atv ->
        val ajudas = ajudasDe(d)
        // The positional 0 and musica = false are passed as fixed values here; urlConcluir is
        // built from the selected program key, and aoTerminar closes the activity and turns its
        // result message into the aviso banner.
        VamosFazer(
            atividade = atv,
            ajudas = ajudas,
            0,
            musica = false,
            pictos = pictos,
            servidor = servidor,
            fala = fala,
            aoTerminar = { e -> fazendo = null; aviso = e.mensagem },
            aoSair = { fazendo = null },
            urlConcluir = "/api/v1/programa/${sel?.getString("chave")}/concluir",
        )
        return
    }

    if (sel == null) {                                              // ——— lista de programas
        Column(Modifier.fillMaxSize().background(CorCreme).verticalScroll(rememberScrollState())) {
            Topo("🧩 Terapia", aoVoltar)
            val tablet = LocalTablet.current
            // A grid inside a verticalScroll column needs a bounded height, which heightIn(max =
            // 3000.dp) provides; adaptive columns use a 200 dp minimum on tablets and 150 dp
            // otherwise.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(if (tablet) 200.dp else 150.dp),
                modifier = Modifier.heightIn(max = 3000.dp).padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) { items(programas.size) { i ->
                val g = programas[i]
                // Tapping a card sets selecionado, so the next recomposition draws that program's
                // view.
                Column(
                    Modifier.clip(RoundedCornerShape(24.dp)).background(corDe(g.optString("cor")))
                        .clickable { selecionado = g }.padding(14.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(g.optString("emoji", "🧩"), fontSize = 52.sp)
                    Text(g.getString("nome"), color = Color.White, fontSize = 19.sp,
                         fontWeight = FontWeight.Black, textAlign = TextAlign.Center)
                    // optString yields an empty string when "sub" is absent, so the blank check
                    // hides the subtitle line.
                    g.optString("sub").takeIf { it.isNotBlank() }?.let {
                        Text(it, color = Color.White.copy(alpha = .9f), fontSize = 13.sp,
                             fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                    }
                }
            } }
            Spacer(Modifier.height(30.dp))
        }
        return
    }

    // ——— dentro de um programa: AVDs/Emoções próprios + trilhas por categorias
    val chave = sel.getString("chave")
    val atividades = objetos(sel.optJSONArray("atividades"))
    // Each category is a JSON array: index 0 is the id matched against an activity's "categoria",
    // index 1 the label, and index 2 an optional prefix read with optString.
    val categorias = sel.optJSONArray("categorias")?.let { ca ->
        (0 until ca.length()).map { ca.getJSONArray(it) }
    } ?: emptyList()
    val porCategoria = atividades.groupBy { it.optString("categoria") }
    // Each section is (id, title, activities); for example ["a", "Fala", "🗣"] gives the title "🗣
    // Fala", and a category with no matching activities gets an empty list.
    val secoes = categorias.map { c ->
        Triple(c.getString(0), "${c.optString(2)} ${c.getString(1)}", porCategoria[c.getString(0)] ?: emptyList())
    }
    // Activities whose categoria matches no listed id, including those without one, go into a
    // trailing "⭐ Outras" section with an empty id.
    val outras = atividades.filter { id -> categorias.none { it.getString(0) == id.optString("categoria") } }
    val todas = secoes + listOf(Triple("", "⭐ Outras", outras))

    Column(Modifier.fillMaxSize().background(CorCreme).verticalScroll(rememberScrollState())) {
        // The back action here returns to the program list by clearing selecionado rather than
        // calling aoVoltar.
        Topo("${sel.optString("emoji")} ${sel.getString("nome")}") { selecionado = null }
        aviso?.let {
            Text(it, Modifier.fillMaxWidth().padding(14.dp).clip(RoundedCornerShape(16.dp))
                .background(CorVerde).padding(12.dp), color = Color.White, fontSize = 18.sp,
                fontWeight = FontWeight.Black, textAlign = TextAlign.Center)
        }
        // Only the keys "to" and "psico" get buttons, which hand off to separate modules through
        // abrir.
        if (chave == "to") Secao("🧼 AVDs") {
            BotaoGrande("Abrir as AVDs", CorVerde, Modifier.fillMaxWidth()) { abrir("avds") }
        }
        if (chave == "psico") Secao("💛 Emoções") {
            BotaoGrande("Abrir as Emoções", Color(0xFFE056A0), Modifier.fillMaxWidth()) { abrir("emocoes") }
        }
        // Empty sections are skipped, including Outras when every activity belongs to a listed
        // category.
        todas.filter { it.third.isNotEmpty() }.forEach { (_, titulo, atvs) ->
            Secao(titulo) {
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(if (LocalTablet.current) 180.dp else 140.dp),
                    modifier = Modifier.heightIn(max = 2000.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) { items(atvs.size) { i ->
                    val a = atvs[i]
                    // getString throws if "titulo" is missing; the title also keys the picto
                    // lookup in pictoDe.
                    val nome = a.getString("titulo")
                    val emoji = a.optString("emoji", "⭐")
                    // Tapping builds an Atividade from the title, emoji and passosDe with the
                    // "foto" and "video" keys, then sets fazendo, which switches the screen to
                    // VamosFazer.
                    CartaoFigura(
                        texto = nome, imagem = pictoDe(pictos, nome), textoAlt = emoji,
                        corFundo = Color(0xFFF6F1FF),
                        aoTocar = {
                            fazendo = Atividade(nome, emoji, passosDe(a, "foto", "video"))
                        },
                    )
                } }
            }
        }
        // The empty hint is skipped for "to" and "psico", since those views already show a module
        // button.
        if (atividades.isEmpty() && chave !in setOf("to", "psico"))
            Text("O terapeuta ainda não escolheu atividades aqui.",
                 Modifier.padding(20.dp), color = CorSuave, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(30.dp))
    }
}
