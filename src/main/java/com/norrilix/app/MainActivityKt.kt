/*
 * Builds the user's communication board screen in Jetpack Compose, along with the actions its
 * buttons trigger. TelaPrancha starts from the board that Servidor has cached and refreshes it in
 * a five-minute loop. It keeps the screen state in remembered values: a mode string that picks
 * what fills the content area, the list of words typed in keyboard mode, and the last spoken text.
 * Daily phrases, core cards and scene areas all call tocar. tocar speaks the text, appends it to
 * the typed list only in keyboard mode, records the use and remembers the text. falarFrase,
 * marcarEspontanea and acaoFalar later read that shared state. Teclado, FotoCena and Nucleo draw
 * single panels and report taps through callbacks.
 */
package com.norrilix.app

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import coil.compose.AsyncImage
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * On-screen letter keyboard that builds a word in local state and hands the trimmed text to
 * onFalar when the green key is pressed. The typed text lives only inside this composable, so
 * leaving the screen loses it.
 */
@Composable
fun Teclado(onFalar: (String) -> Unit) {
    // Text typed so far. It is cleared after a successful FALAR, and the '<' key trims it one
    // character at a time.
    var texto by remember { mutableStateOf("") }
    // tamanho segue a tela — número em vez de .dp fixo
    val config = LocalConfiguration.current
    // Key font scales with screen area and is clamped to 30..56 sp. For example, 411×891 dp gives
    // 366201/8000 ≈ 45.8 sp. A 360×640 dp screen gives 28.8, which is raised to 30 sp.
    val keyFont = (config.screenWidthDp * config.screenHeightDp / 8000f).coerceIn(30f, 56f).sp
    Column(Modifier.fillMaxWidth().padding(8.dp)) {
        // Display box for the typed text, shown above the keys.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(Color.White)
                .padding(14.dp),
        ) {
            // When nothing is typed, a faded "..." placeholder at 30% alpha appears instead of an
            // empty box.
            Text(
                text = if (texto.isEmpty()) "..." else texto,
                fontSize = 26.sp,
                color = if (texto.isEmpty()) CorTexto.copy(alpha = 0.3f) else CorTexto,
            )
        }
        Spacer(Modifier.height(8.dp))
        // Three key rows. The last row has only 8 keys, and every key in a row has weight 1, so
        // those keys come out wider than the 10 keys of the rows above.
        val linhas = listOf("qwertyuiop", "asdfghjkl@", "zxcvbnm<")
        linhas.forEach { linha ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                // Each character of the row string becomes one equally weighted key.
                linha.forEach { c ->
                    Surface(
                        shape = RoundedCornerShape(8.dp),
                        color = Color.White,
                        border = BorderStroke(1.dp, Color(0xFFD2B48C)),
                        modifier = Modifier.weight(1f).clickable {
                            // Each key appends its own character in lowercase, while the label
                            // shows it in uppercase; the '<' key erases the last letter.
                            texto = if (c == '<') texto.dropLast(1) else texto + c.toString().lowercase(Locale.ROOT)
                        },
                    ) {
                        // The label is upper case, but the typed text stays lower case (see the
                        // click handler above).
                        Text(c.uppercase(), fontSize = keyFont, fontWeight = FontWeight.Bold, color = CorTexto, textAlign = TextAlign.Center, modifier = Modifier.padding(vertical = 14.dp))
                    }
                }
            }
        }
        Spacer(Modifier.height(8.dp))
        // Bottom action row with weights 1.5 : 1 : 1.5, so the side buttons each take about 37.5%
        // of the width and the centre one about 25%, less spacing.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            // ONDE POR (esquerda)
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = Color.White,
                border = BorderStroke(1.dp, Color(0xFFD2B48C)),
                modifier = Modifier.weight(1.5f).clickable { texto += " " },
            ) { Text("ONDE POR", fontSize = keyFont, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, modifier = Modifier.padding(vertical = 16.dp)) }
            // MOVER PARA CIMA (centro, vermelho com ^)
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = Color(0xFFE07A7A),
                modifier = Modifier.weight(1f),
            ) { Text("^", fontSize = keyFont, fontWeight = FontWeight.Bold, color = Color.White, textAlign = TextAlign.Center, modifier = Modifier.padding(vertical = 16.dp)) }
            // FALAR (verde, direita)
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = CorVerde,
                modifier = Modifier.weight(1.5f).clickable {
                    // Blank or space-only text does nothing. Otherwise the text is trimmed before
                    // it is sent, so "  bola " reaches onFalar as "bola", and the field is then
                    // emptied.
                    if (texto.isNotBlank()) { onFalar(texto.trim()); texto = "" }
                },
            ) { Text("FALAR", fontSize = keyFont, fontWeight = FontWeight.Bold, color = Color.White, textAlign = TextAlign.Center, modifier = Modifier.padding(vertical = 16.dp)) }
        }
    }
}

/**
 * Shows a scene photo at its real aspect ratio, with tappable highlighted areas laid over it. Each
 * area's position and size are percentages of the drawn photo.
 */
@Composable
fun FotoCena(c: Cena, aoTocar: (String) -> Unit) {
    // The ratio is keyed on c.url, so switching to another scene resets it to 4:3 until the new
    // image reports its size.
    var proporcao by remember(c.url) { mutableStateOf(4f / 3f) } // 4:3 padrão enquanto carrega
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // matchHeightConstraintsFirst sizes the box from the available height first, then derives
        // the width from proporcao. BoxWithConstraints then exposes that box's exact maxWidth and
        // maxHeight for the overlays.
        BoxWithConstraints(
            modifier = Modifier
                .aspectRatio(proporcao, matchHeightConstraintsFirst = true),
        ) {
            // FillBounds stretches the image to the box. Once proporcao matches the bitmap, the
            // stretch is 1:1. Before that, the photo is shown at 4:3.
            AsyncImage(
                model = c.url,
                contentDescription = c.nome,
                onSuccess = { estado ->
                    val tam = estado.painter.intrinsicSize // proporção REAL da foto
                    if (tam.width > 0 && tam.height > 0) proporcao = tam.width / tam.height
                },
                contentScale = ContentScale.FillBounds,
                modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(12.dp)),
            )
            // beiradas em percentagem da zona real da foto
            c.areas.forEach { a ->
                Box(
                    modifier = Modifier
                        .offset(maxWidth * (a.x / 100f), maxHeight * (a.y / 100f))
                        .size(maxWidth * (a.w / 100f), maxHeight * (a.h / 100f))
                        .border(3.dp, Color(0xCCF4C20D), RoundedCornerShape(10.dp))
                        .clip(RoundedCornerShape(10.dp))
                        .clickable { aoTocar(a.texto) },
                )
            }
        }
    }
}

// cores do app
private val FundoPrancha = Color(0xFF2B2F36)

/** Prancha do usuário: carrega a prancha, mostra as páginas, a fala e o menu. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun TelaPrancha(servidor: Servidor, fala: Fala, aoSair: () -> Unit, aoInicio: () -> Unit) {
    // Starts from the board stored by the server object, so a cached board shows at once, before
    // the first refresh finishes.
    val estado = remember { mutableStateOf(servidor.pranchaGuardada()) }
    // Mode string that drives the content area: "inicio", "teclado", "meus", "cenas",
    // "cena-<index>", or a folder's chave.
    val modo = remember { mutableStateOf("inicio") }
    // Words typed in keyboard mode, each paired with the pictogram URL from pictoDe (which may be
    // null).
    val lista = remember { mutableStateListOf<Pair<String, String?>>() }
    val menuAberto = remember { mutableStateOf(false) }
    // Status text shown on the loading screen when no board could be obtained.
    val aviso = remember { mutableStateOf<String?>(null) }
    val escopo = rememberCoroutineScope()
    // Tablet flag read from the composition. It enlarges the bars, buttons, fonts and grid cell
    // sizes throughout.
    val tablet = LocalTablet.current

    // atualiza a prancha a cada 5 minutos; sem acesso, sai da conta
    LaunchedEffect(Unit) {
        // The loop runs for as long as this composable stays in the composition. Cancelling the
        // effect ends it at the delay.
        while (true) {
            try {
                val atual = servidor.atualizarPrancha()
                // A null refresh result keeps the current board. The warning appears only if there
                // has never been a board, so an offline device with a cached board keeps working
                // silently.
                if (atual != null) {
                    estado.value = atual
                    aviso.value = null
                } else if (estado.value == null) {
                    aviso.value = "Sem internet. Conecte para baixar a prancha a primeira vez."
                }
            } catch (_: SemAcesso) {
                // SemAcesso signs the user out, calls aoSair and ends the loop, so no further
                // refreshes or usage uploads happen.
                servidor.sair()
                aoSair()
                return@LaunchedEffect
            }
            // Runs after every cycle, including offline ones, with whatever board is current. The
            // voice is adjusted, and every family voice, photo audio and phrase audio URL is
            // passed to guardarGravacoes together.
            estado.value?.let { p ->
                fala.ajustar(p)
                fala.guardarGravacoes(
                    p.vozesFamilia.values + p.fotos.map { it.audioUrl } + p.frases.map { it.audioUrl }
                )
            }
            // Pending usage records are sent once per cycle; the wait is 5 × 60 × 1000 = 300000
            // ms.
            servidor.enviarUso()
            delay(5 * 60 * 1000)
        }
    }

    val p = estado.value
    // Without a board, only the spinner and status text are drawn, and the function returns before
    // any of the board UI below.
    if (p == null) {
        Box(
            Modifier.fillMaxSize().background(CorCreme),
            contentAlignment = Alignment.Center
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                CircularProgressIndicator()
                Text(
                    aviso.value ?: "Preparando a prancha…",
                    modifier = Modifier.padding(16.dp),
                    textAlign = TextAlign.Center
                )
            }
        }
        return
    }

    // dica "segure o 🏠 para sair"
    val segurouHome = remember { mutableStateOf(false) }

    // dica "segure pra sair" some sozinha
    LaunchedEffect(segurouHome.value) {
        // The effect restarts whenever the flag changes. Setting it to true while it is already
        // true does not restart the 2500 ms timer.
        if (segurouHome.value) { delay(2500); segurouHome.value = false }
    }

    // Back returns to "inicio" from any other mode. On "inicio" it only shows the "hold to exit"
    // hint, and on a locked board it does nothing there.
    BackHandler {
        if (modo.value != "inicio") {
            modo.value = "inicio"
        } else if (!p.travada) {
            segurouHome.value = true
        }
    }

    // texto do editor e recado passageiro
    val textoEditor = remember { mutableStateOf("") }
    // Short-lived message for the top popup. It clears itself 2500 ms after each new value.
    val msgHud = remember { mutableStateOf<String?>(null) }

    // some sozinha
    LaunchedEffect(msgHud.value) {
        if (msgHud.value != null) { delay(2500); msgHud.value = null }
    }

    // prancha travada: prende o app na tela (lock task) enquanto estiver aberta
    val activity = LocalContext.current as? Activity
    // Keyed on travada, so a board refresh that changes the flag runs onDispose (stopLockTask) and
    // then re-enters with the new value. Exceptions from either lock-task call are ignored, and
    // the screen keeps rendering.
    DisposableEffect(p.travada) {
        if (p.travada && activity != null) {
            try {
                activity.startLockTask()
            } catch (_: Exception) {
            }
        }
        onDispose {
            if (p.travada && activity != null) {
                try {
                    activity.stopLockTask()
                } catch (_: Exception) {
                }
            }
        }
    }

    // A pending msgHud message takes priority over the hold-to-exit hint. Only one text is shown
    // at a time.
    val mensagem = msgHud.value ?: if (segurouHome.value) "✋ Segure o 🏠 para sair" else null
    if (mensagem != null) {
        Popup(alignment = Alignment.TopCenter) {
            Text(
                mensagem,
                modifier = Modifier
                    .padding(top = 100.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(Color(0xE61A1A2E))
                    .padding(14.dp),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Black
            )
        }
    }

    // Layout top to bottom: action bar, optional daily-phrase strip, then either the small fixed
    // grid or the side rail with its content area.
    Column(Modifier.fillMaxSize().background(FundoPrancha).systemBarsPadding()) {
        // TOPO: botão de início, editor e ações
        Row(
            Modifier
                .fillMaxWidth()
                .height(if (tablet) 116.dp else 86.dp)
                .padding(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (!p.travada) {
                // The home button exists only on unlocked boards. On a locked board, the dialog's
                // "Voltar ao início" is the way back to the start.
                BotaoSegurar("🏠", if (tablet) 88.dp else 64.dp, aoInicio, { segurouHome.value = true })
            }
            // Long press opens the menu on every board; a tap speaks the typed sentence in
            // "teclado" mode and repeats the last tapped word elsewhere.
            Box(
                Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(14.dp))
                    .background(Color.White)
                    .combinedClickable(
                        onLongClick = { menuAberto.value = true },
                        onClick = { acaoFalar(fala, modo, lista, servidor, escopo, textoEditor) }
                    )
                    .padding(horizontal = 8.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                // Outside keyboard mode, the bar shows the last spoken text, or a prompt when
                // there is none. In keyboard mode with no words yet, it shows a typing prompt
                // instead.
                if (modo.value != "teclado") {
                    if (textoEditor.value.isBlank()) Text("Toque numa figura para falar", color = Color(0xFF9A9AB8), fontSize = 15.sp)
                    else Text("🔊 ${textoEditor.value}", fontSize = if (tablet) 26.sp else 20.sp, fontWeight = FontWeight.Black, maxLines = 1)
                } else if (lista.isEmpty()) {
                    Text("Digite as letras e toque no espaço", color = Color(0xFF9A9AB8), fontSize = 15.sp)
                }
                // no teclado, as letras digitadas
                if (modo.value == "teclado") {
                    LazyRow(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Each typed word is drawn by the item content that PairItemContent builds
                        // from the list and the tablet flag.
                        items(lista.size) { PairItemContent(lista, tablet)(this, it) }
                    }
                }
            }
            // 🌟 marca uma fala espontânea
            BotaoAcao("🌟") { marcarEspontanea(servidor, escopo, textoEditor, msgHud) }
            // These three buttons exist only in keyboard mode, because they all act on the typed
            // word list.
            if (modo.value == "teclado") {
                // fala a frase · apaga a última · apaga tudo
                BotaoAcao("🔊") { falarFrase(lista, fala, servidor, escopo, textoEditor) }
                // Removes only the most recent word. When the list is empty it does nothing.
                BotaoAcao("⌫") { if (lista.isNotEmpty()) lista.removeAt(lista.lastIndex) }
                // Clearing the list also stops any speech in progress.
                BotaoAcao("🗑️") { lista.clear(); fala.parar() }
            }
        }

        // frases do dia, só se houver
        if (p.frasesDia.isNotEmpty()) {
            LazyRow(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                items(p.frasesDia.size) { i ->
                    BotaoAcao(p.frasesDia[i]) { tocar(fala, p, lista, servidor, modo, textoEditor, p.frasesDia[i], "frase") }
                }
            }

        }

        // prancha pequena: grade fixa, sem menu lateral
        if (p.pequena.isNotEmpty()) {
            val n = p.pequena.size
            // Column count for the small board: 2 cards or 3–4 cards give 2 columns, 5–9 give 3,
            // and anything else (including a single card or more than nine) gives 4.
            val cols = when {
                n == 2 -> 2
                n in 3..4 -> 2
                n in 5..9 -> 3
                else -> 4
            }
            LazyVerticalGrid(
                columns = GridCells.Fixed(cols),
                modifier = Modifier.fillMaxSize().padding(6.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // The cell content is built once for the whole grid and then called per index.
                val celulas = GridWordCell(p.pequena, p, fala, servidor, lista, modo, textoEditor)
                items(p.pequena.size) { i -> celulas(this, i) }
            }
        } else {
            // trilho lateral e conteúdo
            Row(Modifier.fillMaxSize(), verticalAlignment = Alignment.Top) {
                // The "Meus" entry appears only when there are photos or phrases to show.
                val mostraMenu = p.fotos.isNotEmpty() || p.frases.isNotEmpty()
                // Rail order: start, each folder, "Meus" (only with photos or phrases), "Cenas"
                // (only when scenes exist), then the keyboard entry.
                LazyColumn(
                    Modifier.width(if (tablet) 140.dp else 96.dp).fillMaxHeight().padding(4.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    item { telaPranchaInicio(p, modo) }
                    items(p.pastas.size) { i -> PastaItem(p.pastas, p, modo)(this, i) }
                    if (mostraMenu) {
                        item { with(PastaBotaoMeus(p, modo)) { invoke() } }
                    }
                    if (p.cenas.isNotEmpty()) item { with(PastaBotaoCenas(p, modo)) { invoke() } }
                    item { with(PastaBotaoTeclado(p, modo)) { invoke() } }
                }
                // conteúdo
                Box(Modifier.weight(1f).fillMaxHeight().padding(4.dp)) {
                    when {
                        // Each mode routes taps through tocar with its own section label: "frase"
                        // for keyboard and scenes, "essencial" for the core board.
                        modo.value == "teclado" -> Teclado(p) { palavra -> tocar(fala, p, lista, servidor, modo, textoEditor, palavra, "frase") }
                        modo.value == "inicio" -> Nucleo(p) { c -> tocar(fala, p, lista, servidor, modo, textoEditor, c.palavra, "essencial") }
                        modo.value == "meus" -> {
                            LazyVerticalGrid(
                                columns = GridCells.Adaptive(if (tablet) 170.dp else 120.dp),
                                verticalArrangement = Arrangement.spacedBy(6.dp),
                                horizontalArrangement = Arrangement.spacedBy(6.dp)
                            ) {
                                // Photos and phrases share one adaptive grid, with all photos
                                // first and then all phrases.
                                items(p.fotos.size) { FotoItem(p.fotos, fala, p, servidor, lista, modo, textoEditor)(this, it) }
                                items(p.frases.size) { i -> FraseItem(p.frases, p, fala, servidor, lista, modo, textoEditor)(this, i) }
                            }
                        }
                        modo.value == "cenas" -> {
                            LazyVerticalGrid(
                                columns = GridCells.Adaptive(if (tablet) 260.dp else 180.dp),
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                items(p.cenas.size) { i -> with(CenaCartaoItem(p, modo)) { invoke(i) } }
                            }
                        }
                        modo.value.startsWith("cena-") -> {
                            // Parses the index after "cena-". For example, "cena-2" gives 2, while
                            // a non-numeric suffix gives -1. getOrNull then returns null for -1 or
                            // an out-of-range index, and nothing is drawn.
                            val i = modo.value.removePrefix("cena-").toIntOrNull() ?: -1
                            val cena = p.cenas.getOrNull(i)
                            cena?.let { FotoCena(it, { t -> tocar(fala, p, lista, servidor, modo, textoEditor, t, "frase") }) }
                        }
                        else -> {
                            // Any other mode is treated as a folder key. If no folder has that
                            // chave, the content area stays empty.
                            val pasta = p.pastas.firstOrNull { it.chave == modo.value }
                            pasta?.let {
                                LazyVerticalGrid(
                                    columns = GridCells.Adaptive(if (tablet) 160.dp else 110.dp),
                                    verticalArrangement = Arrangement.spacedBy(6.dp),
                                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                                ) {
                                    val cartoes = TelaPranchaItemsConteudo(it.palavras, p, fala, servidor, lista, modo, textoEditor)
                                    items(it.palavras.size) { i -> cartoes(this, i) }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // menu da prancha
    if (menuAberto.value) {
        // Board menu opened by a long press on the text bar. "Sair da conta" signs out in the
        // screen's coroutine scope and then calls aoSair.
        AlertDialog(
            onDismissRequest = { menuAberto.value = false },
            confirmButton = {
                TextButton(onClick = {
                    menuAberto.value = false
                    escopo.launch { servidor.sair(); aoSair() }
                }) { Text("Sair da conta") }
            },
            dismissButton = {
                Row {
                    if (p.travada) {
                        // Offered only on locked boards, where the home button is hidden.
                        TextButton(onClick = { menuAberto.value = false; aoInicio() }) { Text("Voltar ao início") }
                    }
                    TextButton(onClick = { menuAberto.value = false }) { Text("Fechar") }
                }
            },
            title = { Text("Prancha de ${p.nome}") },
            text = { }
        )
    }
}

// Voltar: fora do início, retorna ao início; já no início, abre o painel
// do cuidador, se a prancha não estiver travada.
private fun acaoVoltarInicio(prancha: Prancha, modo: MutableState<String>, painel: MutableState<Boolean>) {
    // Same branching as the back handler, except that on an unlocked board at "inicio" it opens
    // the painel flag instead of showing the hint.
    if (modo.value != "inicio") {
        modo.value = "inicio"
    } else if (!prancha.travada) {
        painel.value = true
    }
}

// Leitura e escrita dos estados da tela da prancha.
private fun readPrancha(state: MutableState<Prancha>) = state.value

/**
 * Unlike the other state helpers here, this one is internal; tocar and acaoFalar read the mode
 * through it.
 */
internal fun readModo(state: MutableState<String>) = state.value

private fun readBusca(state: MutableState<String>) = state.value

private fun readEspontanea(state: MutableState<String>) = state.value

private fun readMensagem(state: MutableState<String>) = state.value

private fun writeFrase(state: MutableState<String>, value: String) {
    state.value = value
}

private fun writeMensagem(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun readDialogoAberto(state: MutableState<Boolean>) = state.value

private fun writeDialogoAberto(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readPainelAberto(state: MutableState<Boolean>) = state.value

private fun writePainelAberto(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

// Toca uma palavra/frase: fala, acumula no teclado e registra uso.
internal fun tocar(
    fala: Fala,
    prancha: Prancha,
    contexto: SnapshotStateList<Pair<String, String?>>,
    servidor: Servidor,
    modo: MutableState<String>,
    espontanea: MutableState<String>,
    texto: String,
    secao: String,
    // Voz a usar; sem ela, vale a voz da família registrada para a palavra.
    vozTour: String? = null
) {
    // The family voice is looked up by the trimmed, lower-cased text, so " Água " and "água" share
    // one entry. An explicit vozTour overrides that lookup.
    fala.falar(texto, vozTour ?: prancha.vozesFamilia[texto.trim().lowercase()])
    // Only keyboard mode accumulates words for a sentence. In every other mode, the tap is spoken
    // and recorded but not kept in the list.
    if (readModo(modo) == "teclado") contexto.add(texto to prancha.pictoDe(texto))
    servidor.registrarUso(texto, secao)
    // The text becomes the "last spoken" value that the 🌟 button marks and that tapping the bar
    // repeats.
    writeFrase(espontanea, texto)
}

private fun marcarEspontanea(
    servidor: Servidor,
    scope: CoroutineScope,
    espontanea: MutableState<String>,
    mensagem: MutableState<String?>
) {
    // With nothing recently spoken, the button only shows a hint telling the caregiver when to
    // press it, and records nothing.
    if (readEspontanea(espontanea).isBlank()) {
        writeMensagem(mensagem, "🌟 Toque logo depois que a criança falar sozinha")
        return
    }
    // Records the last spoken text under section "espontanea", then clears it, so pressing again
    // needs a new word first. The upload runs right away in the background instead of waiting for
    // the five-minute loop.
    servidor.registrarUso(readEspontanea(espontanea), "espontanea")
    writeMensagem(mensagem, "🌟 Anotado: falou sozinho “" + readEspontanea(espontanea) + "”")
    writeFrase(espontanea, "")
    scope.launch { servidor.enviarUso() }
}

internal fun falarFrase(
    contexto: SnapshotStateList<Pair<String, String?>>,
    fala: Fala,
    servidor: Servidor,
    scope: CoroutineScope,
    espontanea: MutableState<String>
) {
    // An empty list does nothing: no speech, no record and no upload.
    if (contexto.isEmpty()) return
    // Joins the typed words with single spaces. For example, [("eu", …), ("quero", …)] becomes "eu
    // quero". The pictogram URLs are ignored.
    val frase = contexto.joinToString(" ") { it.first }
    // The sentence becomes the last spoken text, so 🌟 can then mark the whole sentence as
    // spontaneous.
    writeFrase(espontanea, frase)
    fala.falar(frase)
    // Recorded under section "barra" and uploaded at once, unlike single taps, which wait for the
    // periodic upload.
    servidor.registrarUso(frase, "barra")
    scope.launch { servidor.enviarUso() }
}

// Fala a frase montada no teclado ou repete a última palavra tocada.
private fun acaoFalar(
    fala: Fala,
    modo: MutableState<String>,
    contexto: SnapshotStateList<Pair<String, String?>>,
    servidor: Servidor,
    scope: CoroutineScope,
    espontanea: MutableState<String>
) {
    // In keyboard mode, tapping the bar speaks the whole assembled sentence. Elsewhere it repeats
    // the last spoken text, and does nothing if that is blank.
    if (readModo(modo) == "teclado") falarFrase(contexto, fala, servidor, scope, espontanea)
    else if (readEspontanea(espontanea).isNotBlank()) fala.falar(readEspontanea(espontanea))
}


// Draws the core board: a row of columns, one per group of cards. Shorter columns are
// padded with empty spacers so every column has as many slots as the longest one.
@Composable
fun Nucleo(p: Prancha, aoTocar: (Celula) -> Unit) {
    // The tallest column sets the slot count. For example, columns of 3 and 5 cards give 5 slots,
    // and the first column gets 2 trailing spacers. An empty nucleo gives 0 slots and an empty
    // row.
    val maxRows = p.nucleo.maxOfOrNull { it.size } ?: 0
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.Top
    ) {
        for (col in p.nucleo) {
            Column(
                modifier = Modifier.weight(1f).fillMaxHeight(),
                verticalArrangement = Arrangement.spacedBy(3.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Every slot has weight 1 in a full-height column, so row i lines up across all
                // columns whatever each column's length.
                for (i in 0 until maxRows) {
                    val celula = col.getOrNull(i)
                    if (celula == null) {
                        Spacer(Modifier.weight(1f).fillMaxWidth())
                    } else {
                        // The pictogram and background colour are looked up on the board from the
                        // card's word and class.
                        Cartao(
                            texto = celula.palavra,
                            imagemUrl = p.pictoDe(celula.palavra),
                            corFundo = p.corDe(celula.classe),
                            modifier = Modifier.weight(1f).fillMaxWidth(),
                            compacto = true,
                        ) { aoTocar(celula) }
                    }
                }
            }
        }
    }
}
