package com.norrilix.app

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// cores do app
private val FundoPrancha = Color(0xFF2B2F36)
internal val Creme = Color(0xFFFFFBF5)

/** Prancha do usuário: carrega a prancha, mostra as páginas, a fala e o menu. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun TelaPrancha(servidor: Servidor, fala: Fala, aoSair: () -> Unit, aoInicio: () -> Unit) {
    // Starts from the saved board, so the screen can show without a network; null only before the
    // first download.
    val estado = remember { mutableStateOf(servidor.pranchaGuardada()) }
    val modo = remember { mutableStateOf("inicio") }
    val lista = remember { mutableStateListOf<String>() }
    val menuAberto = remember { mutableStateOf(false) }
    val aviso = remember { mutableStateOf<String?>(null) }
    val escopo = rememberCoroutineScope()
    val tablet = LocalTablet.current

    // atualiza a prancha a cada 5 minutos; sem acesso, sai da conta
    LaunchedEffect(Unit) {
        while (true) {
            try {
                val atual = servidor.atualizarPrancha()
                // A null result keeps the current board; the warning appears only when no board
                // exists yet.
                if (atual != null) {
                    estado.value = atual
                    aviso.value = null
                } else if (estado.value == null) {
                    aviso.value = "Sem internet. Conecte para baixar a prancha a primeira vez."
                }
            } catch (_: SemAcesso) {
                // Lost access signs out and leaves the screen, and the return ends the loop for
                // good.
                servidor.sair()
                aoSair()
                return@LaunchedEffect
            }
            // Runs even when the refresh failed, so voice settings and cached recordings always
            // follow the board on screen.
            estado.value?.let { p ->
                fala.ajustar(p)
                fala.guardarGravacoes(
                    p.vozesFamilia.values + p.fotos.map { it.audioUrl } + p.frases.map { it.audioUrl }
                )
            }
            // Usage is sent after the refresh, once per pass.
            servidor.enviarUso()
            delay(5 * 60 * 1000)
        }
    }

    val p = estado.value
    // Nothing below is remembered until a board exists, so the hint, editor and lock state start
    // fresh at that moment.
    if (p == null) {
        Box(
            Modifier.fillMaxSize().background(Creme),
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
        // Keyed on the value, so each new hint restarts the 2.5 s timer.
        if (segurouHome.value) { delay(2500); segurouHome.value = false }
    }

    // Back never leaves this screen: it first returns to "inicio", then only shows the hold hint,
    // and on a locked board it does nothing.
    BackHandler {
        if (modo.value != "inicio") {
            modo.value = "inicio"
        } else if (!p.travada) {
            segurouHome.value = true
        }
    }

    // texto do editor e recado passageiro
    val textoEditor = remember { mutableStateOf("") }
    val msgHud = remember { mutableStateOf<String?>(null) }

    // some sozinha
    LaunchedEffect(msgHud.value) {
        // A new message restarts the 2.5 s countdown because the effect is keyed on it.
        if (msgHud.value != null) { delay(2500); msgHud.value = null }
    }

    // prancha travada: prende o app na tela (lock task) enquanto estiver aberta
    val activity = LocalContext.current as? Activity
    // Keyed on p.travada, so unlocking the board runs onDispose and ends lock task. Start and stop
    // failures are ignored so the board still opens.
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

    // A passing message takes priority over the hold hint.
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

    Column(Modifier.fillMaxSize().background(FundoPrancha).systemBarsPadding()) {
        // TOPO: botão de início, editor e ações
        Row(
            Modifier
                .fillMaxWidth()
                .height(if (tablet) 116.dp else 86.dp)
                .padding(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A locked board hides the home button; leaving goes through the long-press menu
            // instead.
            if (!p.travada) {
                BotaoSegurar("🏠", if (tablet) 88.dp else 64.dp, aoInicio, { segurouHome.value = true })
            }
            // Long press opens the menu on every board; a tap speaks only in "teclado" mode.
            Box(
                Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(14.dp))
                    .background(Color.White)
                    .combinedClickable(
                        onLongClick = { menuAberto.value = true },
                        onClick = {
                            if (modo.value == "teclado") falarFrase(lista, fala, servidor, escopo, textoEditor)
                        }
                    )
                    .padding(horizontal = 8.dp),
                contentAlignment = Alignment.CenterStart
            ) {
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
                        items(lista) { Text(it) }
                    }
                }
            }
            // 🌟 marca uma fala espontânea
            BotaoAcao("🌟") { marcarEspontanea(servidor, escopo, textoEditor, msgHud) }
            if (modo.value == "teclado") {
                // fala a frase · apaga a última · apaga tudo
                BotaoAcao("🔊") { falarFrase(lista, fala, servidor, escopo, textoEditor) }
                // Removes only the last item; an empty list is left as is.
                BotaoAcao("⌫") { if (lista.isNotEmpty()) lista.removeAt(lista.lastIndex) }
                // Clearing also stops speech that is still playing.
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
            // Columns grow with item count: 2 items → 2, 3–4 → 2, 5–9 → 3, 10 or more → 4. For
            // example, 6 items give 3 columns and 2 rows.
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
                items(p.pequena.size) { i ->
                    FotoCena(p.pequena[i], { tocar(fala, p, lista, servidor, modo, textoEditor, it, "frase") })
                }
            }
        } else {
            // trilho lateral e conteúdo
            Row(Modifier.fillMaxSize(), verticalAlignment = Alignment.Top) {
                // The "Meu Mundo" entry appears only when there are photos or phrases to show.
                val mostraMenu = p.fotos.isNotEmpty() || p.frases.isNotEmpty()
                LazyColumn(
                    Modifier.width(if (tablet) 140.dp else 96.dp).fillMaxHeight().padding(4.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    if (mostraMenu) {
                        item { BotaoMenu("⭐ Meu Mundo", modo.value == "meus") { modo.value = "meus" } }
                    }
                }
                // conteúdo
                Box(Modifier.weight(1f).fillMaxHeight().padding(4.dp)) {
                    when {
                        modo.value == "teclado" -> Teclado(p) { palavra -> tocar(fala, p, lista, servidor, modo, textoEditor, palavra, "frase") }
                        // Only core words are logged as "essencial"; every other tap goes in as
                        // "frase".
                        modo.value == "inicio" -> Nucleo(p) { c -> tocar(fala, p, lista, servidor, modo, textoEditor, c.palavra, "essencial") }
                        modo.value == "meus" -> {
                            LazyVerticalGrid(
                                columns = GridCells.Adaptive(if (tablet) 170.dp else 120.dp),
                                verticalArrangement = Arrangement.spacedBy(6.dp),
                                horizontalArrangement = Arrangement.spacedBy(6.dp)
                            ) {
                                items(p.fotos.size) { Text("📷") }
                                items(p.frases.size) { i -> Text(p.frases[i].texto) }
                            }
                        }
                        modo.value == "cenas" -> {
                            LazyVerticalGrid(
                                columns = GridCells.Adaptive(if (tablet) 260.dp else 180.dp),
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                // The scene index travels inside the mode string as "cena-<i>".
                                items(p.cenas.size) { i -> FotoCena(p.cenas[i]) { modo.value = "cena-$i" } }
                            }
                        }
                        modo.value.startsWith("cena-") -> {
                            // A bad suffix becomes -1, and getOrNull then shows nothing instead of
                            // throwing.
                            val i = modo.value.removePrefix("cena-").toIntOrNull() ?: -1
                            val cena = p.cenas.getOrNull(i)
                            cena?.let { FotoCena(it, { t -> tocar(fala, p, lista, servidor, modo, textoEditor, t, "frase") }) }
                        }
                        else -> {
                            // Any other mode is taken as a folder key; an unknown key leaves the
                            // area empty.
                            val pasta = p.pastas.firstOrNull { it.chave == modo.value }
                            pasta?.let {
                                LazyVerticalGrid(
                                    columns = GridCells.Adaptive(if (tablet) 160.dp else 110.dp),
                                    verticalArrangement = Arrangement.spacedBy(6.dp),
                                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                                ) {
                                    items(it.palavras.size) { i -> Text(it.palavras[i]) }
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
        AlertDialog(
            onDismissRequest = { menuAberto.value = false },
            confirmButton = {
                TextButton(onClick = {
                    menuAberto.value = false
                    escopo.launch { servidor.sair(); aoSair() }
                }) { }
            },
            dismissButton = {
                Row {
                    // On a locked board this button is the only way back to the start, since the
                    // home button is hidden.
                    if (p.travada) {
                        TextButton(onClick = { menuAberto.value = false; aoInicio() }) { }
                    }
                    TextButton(onClick = { menuAberto.value = false }) { }
                }
            },
            title = { Text("Prancha de ${p.nome}") },
            text = { }
        )
    }
}
