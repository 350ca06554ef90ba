/*
 * Keeps the screen on, builds a Fala helper tied to the activity, and sets a Compose tree whose
 * root switches between the login form and the logged-in screens using a remembered flag. Two
 * effects start with the content: an endless ten-minute sync loop that also reports battery
 * through informarBateria, and a one-time version check that fills a nullable URL state; the
 * update dialog is shown while that state is non-null. The root publishes a tablet flag through
 * LocalTablet once, and the building blocks below read it to pick their phone or tablet sizes. The
 * hold button runs its fill animation in a composition scope alongside the gesture, then decides
 * between a short tap and a completed hold.
 */
package com.norrilix.app

import android.os.BatteryManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import coil.compose.AsyncImage
import kotlinx.coroutines.launch
import org.json.JSONObject

class MainActivity : ComponentActivity() {

    /**
     * Assigned in onCreate before setContent and closed in onDestroy; being lateinit, reading it
     * before onCreate has assigned it throws.
     */
    internal lateinit var fala: Fala

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Mantém a tela acesa enquanto o app está aberto.
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // The cast only succeeds when the running Application is a NorriLixApp; otherwise onCreate
        // ends with a ClassCastException.
        val app = application as NorriLixApp
        // O servidor vem da Application.
        val servidor = app.servidor
        // Receives lifecycleScope, whose coroutines are cancelled when the activity is destroyed,
        // and is assigned before setContent so any composable reading activity.fala finds it set.
        fala = Fala(this, servidor, lifecycleScope)

        setContent {
            MaterialTheme {
                // URL da versão nova a oferecer; null quando não há diálogo.
                val atualizacao = remember { mutableStateOf<String?>(null) }
                ConteudoPrincipal(servidor, this)
                // Keyed on Unit, it starts once when this content enters composition and is
                // cancelled when it leaves; that cancellation is the only thing that ends
                // sincronizar's while (true) loop.
                LaunchedEffect(Unit) { sincronizar(this@MainActivity, servidor) }
                // verificarVersao sets the URL only when the published code is greater than
                // VERSION_CODE and the URL is not blank, e.g. published 12 against installed 11
                // with a URL opens the dialog, while 11 against 11 leaves it closed.
                LaunchedEffect(Unit) { verificarVersao(servidor, atualizacao) }
                // Tapping outside or pressing back goes through onDismissRequest, and both buttons
                // clear the same state, so every exit path hides the dialog.
                atualizacao.value?.let { url ->
                    AlertDialog(
                        onDismissRequest = { atualizacao.value = null },
                        confirmButton = { BotaoAtualizar(this@MainActivity, url, atualizacao) },
                        dismissButton = { BotaoFechar(atualizacao) }
                    )
                }
            }
        }
    }


    /** Informa ao servidor a bateria do aparelho e a versão do app. */
    suspend fun informarBateria(servidor: Servidor) {
        val bm = getSystemService(BATTERY_SERVICE) as BatteryManager
        // CAPACITY is the remaining charge as a percentage, e.g. 57 for 57%.
        val nivel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        if (nivel !in 0..100) return  // valor fora da faixa: nível indisponível
        // With the example reading the payload is bateria 57, carregando true or false as read at
        // this moment, and versao set to the installed VERSION_NAME.
        val dados = JSONObject()
            .put("bateria", nivel)
            .put("carregando", bm.isCharging)
            .put("versao", BuildConfig.VERSION_NAME)
        // sincronizar calls this once per cycle, so the next report is sent ten minutes later
        // whatever enviar returns, since nothing here checks its result.
        servidor.enviar("/api/v1/aparelho", dados)
    }

    override fun onDestroy() {
        // Runs before super.onDestroy(), and relies on onCreate having assigned the lateinit fala.
        fala.fechar()
        super.onDestroy()
    }
}

/** Raiz do app: login enquanto não há token; depois, a tela escolhida, começando no início. */
@Composable
internal fun ConteudoPrincipal(servidor: Servidor, activity: MainActivity) {
    // Seeded once from servidor.logado; after that it changes only through the callbacks below, so
    // later changes inside servidor are not observed here.
    var logado by remember { mutableStateOf(servidor.logado) }
    // Shared with TelaAtiva as a MutableState; both a successful login and the reset callback set
    // it back to inicio, so a fresh session always starts on the home screen.
    val tela = remember { mutableStateOf("inicio") }
    // The logout coroutine runs semAcessoSair and only then sets logado to false, so the login
    // form appears after that call returns; if ConteudoPrincipal leaves composition first, this
    // scope is cancelled and logado is not reset.
    val escopo = rememberCoroutineScope()
    // Tablet: a tela tem ao menos 600 dp no lado menor.
    val tablet = LocalConfiguration.current.smallestScreenWidthDp >= 600
    // Every composable below reads the flag from LocalTablet instead of measuring the screen on
    // its own.
    CompositionLocalProvider(LocalTablet provides tablet) {
        // Success resets the screen before flipping logado, so when the recomposition swaps in
        // TelaAtiva it already shows inicio.
        if (!logado) TelaEntrar(servidor) { tela.value = "inicio"; logado = true }
        else TelaAtiva(
            servidor, activity, { logado = false }, { tela.value = "inicio" }, tela, tablet,
        ) { escopo.launch { semAcessoSair(servidor); logado = false } }
    }
}

private const val CENAS = "cenas"
private const val MEUS = "meus"
private const val INICIO = "inicio"
private const val TECLADO = "teclado"

// ──────────────────────────────────────────────────────────────────
// Login (usuário + senha)
// ──────────────────────────────────────────────────────────────────

@Composable
fun TelaEntrar(servidor: Servidor, aoEntrar: () -> Unit) {
    var usuario by remember { mutableStateOf("") }
    var senha by remember { mutableStateOf("") }
    // null hides the message; it holds the text entrar returned after a failed attempt and is
    // cleared when the next attempt starts.
    var erro by remember { mutableStateOf<String?>(null) }
    // True from the click until entrar returns; it disables the button so a second request can't
    // start meanwhile and changes its label to Entrando….
    var carregando by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    Box(
        Modifier.fillMaxSize().background(CorCreme).padding(24.dp),
        Alignment.Center,
    ) {
        // Capped at 420 dp so the fields don't stretch across a wide screen; narrower screens use
        // the full width minus the 24 dp padding.
        Column(Modifier.widthIn(max = 420.dp), Arrangement.Top, Alignment.CenterHorizontally) {
            Text("💬", fontSize = 56.sp)
            Text("Palavra Fácil", color = CorRoxo, fontSize = 30.sp, fontWeight = FontWeight.Black)
            Text(
                "Entre com a conta da criança",
                color = CorSuave, fontSize = 15.sp,
            )

            Spacer(Modifier.height(20.dp))
            // Trimmed on every keystroke, so a leading or trailing space disappears as soon as it
            // is typed; a space inserted between letters stays.
            OutlinedTextField(
                value = usuario,
                onValueChange = { usuario = it.trim() },
                label = { Text("Usuário") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(10.dp))
            // Masked and given a password keyboard; unlike the user name, the value is kept
            // exactly as typed.
            OutlinedTextField(
                value = senha,
                onValueChange = { senha = it },
                label = { Text("Senha") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                modifier = Modifier.fillMaxWidth(),
            )

            erro?.let {
                Text(
                    it,
                    color = Color(0xFFC0392B),
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(top = 10.dp),
                )
            }

            Spacer(Modifier.height(16.dp))
            // The lambda reads usuario and senha through their state delegates when clicked, so it
            // sends the current field contents without being rebuilt on each keystroke.
            val aoClicar = remember(scope, servidor, aoEntrar) {
                {
                    // Both are set before the request starts, so the button disables and the old
                    // message disappears right at the tap.
                    carregando = true; erro = null
                    scope.launch {
                        // entrar returns null on success and an error message otherwise. The
                        // password is passed untrimmed because spaces may be part of it.
                        val err = servidor.entrar(usuario.trim(), senha)
                        // Reset before either branch, so after a failure the button works again
                        // and the returned message is shown.
                        carregando = false
                        if (err == null) aoEntrar() else erro = err
                    }
                    // Makes the lambda's type () -> Unit instead of returning the launched Job,
                    // which is what Button's onClick accepts.
                    Unit
                }
            }
            // A password made only of spaces is blank, so it keeps the button disabled, as does an
            // empty user name.
            Button(
                onClick = aoClicar,
                enabled = !carregando && usuario.isNotBlank() && senha.isNotBlank(),
                modifier = Modifier.fillMaxWidth().height(54.dp),
            ) {
                Text(if (carregando) "Entrando…" else "Entrar",
                    fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }

            Spacer(Modifier.height(14.dp))
            Text(
                "Terapeutas e família usam o site app-fala.example.",
                color = CorSuave, fontSize = 12.sp,
            )
        }
    }
}


private fun telaEntrarTexto(state: MutableState<String>): String = state.value

private fun telaEntrarFlag(state: MutableState<Boolean>): Boolean = state.value

private fun telaEntrarSetFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

@Composable
fun TelaInicio(servidor: Servidor, abrir: (String) -> Unit) {
    // Read once on first composition; a null board or a blank name both fall back to the greeting
    // without a name.
    val nome = remember { servidor.pranchaGuardada()?.nome ?: "" }
    // chave, emoji, rótulo, cor
    val acoes = listOf(
        listOf("prancha", "💬", "Falar", CorRoxo),
        listOf("avds", "🧼", "AVDs", CorVerde),
        listOf("comer", "🍽️", "Hora de Comer", Color(0xFFE07A1F)),
        listOf("emocoes", "💛", "Emoções", Color(0xFFE056A0)),
        listOf("terapia", "🧩", "Terapia", Color(0xFF2F80ED)),
    )
    // 4 blocos por linha em tablet na paisagem, senão 2
    val tablet = LocalTablet.current
    // Landscape means the width in dp exceeds the height; a square screen counts as portrait.
    val paisagem = LocalConfiguration.current.run { screenWidthDp > screenHeightDp }
    // With five actions, 2 per row gives rows of 2, 2 and 1, while 4 per row gives rows of 4 and
    // 1.
    val porLinha = if (tablet && paisagem) 4 else 2
    Column(
        Modifier.fillMaxSize().background(CorCreme).systemBarsPadding()
            .padding(if (tablet) 28.dp else 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        val saudacao = if (nome.isNotBlank()) "Olá, $nome! 👋" else "Olá! 👋"
        Text(saudacao, color = CorTexto, fontSize = 30.sp, fontWeight = FontWeight.Black)
        Text(
            "O que vamos fazer?", color = CorSuave,
            fontSize = 17.sp, fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(16.dp))
        // Each row has weight 1, so the rows split the height left under the greeting equally and
        // the tiles stretch to fill it.
        for (linha in acoes.chunked(porLinha)) {
            Row(
                Modifier.fillMaxWidth().weight(1f).padding(vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each tile also has weight 1, so a row holding a single action gives that tile
                // the full width.
                for (acao in linha) {
                    // The casts follow each entry's layout in acoes: index 3 is the background
                    // color, 0 the key passed to abrir, 1 the emoji and 2 the label; an entry in
                    // another order fails at runtime.
                    Column(
                        Modifier.weight(1f).fillMaxHeight()
                            .clip(RoundedCornerShape(28.dp))
                            .background(acao[3] as Color)
                            .clickable { abrir(acao[0] as String) }
                            .padding(12.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(
                            acao[1] as String, fontSize = if (tablet) 96.sp else 64.sp,
                        )
                        Text(
                            acao[2] as String, color = Color.White,
                            fontSize = if (tablet) 32.sp else 24.sp,
                            fontWeight = FontWeight.Black, textAlign = TextAlign.Center,
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun Teclado(p: Prancha, aoFalar: (String) -> Unit) {
    var texto by remember { mutableStateOf("") }     // a palavra sendo digitada
    val tablet = LocalTablet.current
    // Ate 6 palavras da prancha que comecam com o prefixo digitado (sem diferenciar maiusculas).
    val sugestoes = remember(texto) {
        // Keys append upper-case letters, so both sides are lower-cased before comparing: typed CA
        // matches Casa and cadeira, and filter keeps the board's own order.
        if (texto.isBlank()) emptyList()
        else p.todasPalavras.filter { it.lowercase().startsWith(texto.lowercase()) }.take(6)
    }
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
        // Palavra em montagem + sugestoes do prefixo.
        Text(
            if (texto.isBlank()) "Digite uma palavra…" else texto,
            Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(Color.White).padding(10.dp),
            color = if (texto.isBlank()) Color(0xFF9A9AB8) else CorTexto,
            fontSize = if (tablet) 30.sp else 22.sp, fontWeight = FontWeight.Black,
        )
        // Fixed height keeps the keys from moving when suggestions come and go; matches share the
        // width equally, e.g. two matches take half each.
        Row(Modifier.fillMaxWidth().height(if (tablet) 56.dp else 44.dp), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
            for (s in sugestoes) {
                // Speaks the complete board word, not the typed prefix, and then clears the input.
                Box(Modifier.weight(1f).fillMaxHeight().clip(RoundedCornerShape(10.dp)).background(Color(0xFFFFF6D6))
                    .clickable { aoFalar(s); texto = "" }, Alignment.Center) {
                    Text(s, fontWeight = FontWeight.Bold, fontSize = if (tablet) 17.sp else 13.sp, maxLines = 1)
                }
            }
        }
        // Teclado QWERTY virtual (3 linhas) + apagar + espaco.
        listOf("QWERTYUIOP", "ASDFGHJKLÇ", "ZXCVBNM").forEach { linha ->
            Row(Modifier.fillMaxWidth().weight(1f), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                // Each character of the row string becomes a key with equal weight, so the rows
                // hold 10, 10 and 7 keys and the last row's keys are wider.
                for (c in linha) {
                    Box(Modifier.weight(1f).fillMaxHeight().clip(RoundedCornerShape(10.dp)).background(Color.White)
                        .clickable { texto += c }, Alignment.Center) {
                        Text(c.toString(), fontSize = if (tablet) 26.sp else 18.sp, fontWeight = FontWeight.Black)
                    }
                }
            }
        }
        // Apagar letra + espaco (fala a palavra).
        Row(Modifier.fillMaxWidth().weight(1f), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
            // dropLast on an empty string returns an empty string, so backspace with nothing typed
            // does nothing.
            Box(Modifier.weight(1f).fillMaxHeight().clip(RoundedCornerShape(10.dp)).background(Color(0xFF3A3F48))
                .clickable { texto = texto.dropLast(1) }, Alignment.Center) { Text("⌫", color = Color.White, fontSize = 22.sp) }
            // Weights 1 and 3 give backspace a quarter of the row; the input is cleared on every
            // tap, but only non-blank text is spoken.
            Box(Modifier.weight(3f).fillMaxHeight().clip(RoundedCornerShape(10.dp)).background(CorVerde)
                .clickable { if (texto.isNotBlank()) aoFalar(texto); texto = "" }, Alignment.Center) { Text("espaço · falar", color = Color.White, fontSize = if (tablet) 20.sp else 15.sp, fontWeight = FontWeight.Black) }
        }
    }
}

// Cartao tocavel: uma imagem (ou texto alternativo) centrada e, por baixo, a palavra numa linha.
@Composable
fun Cartao(
    texto: String, imagemUrl: String?, corFundo: Long, modifier: Modifier,
    grande: Boolean = false, compacto: Boolean = false,
    claro: Boolean = false, textoAlternativo: String? = null, aoTocar: () -> Unit
) {
    // corFundo is a packed ARGB value whose top byte is alpha, e.g. 0xFF2F80ED; a value without
    // that byte gives alpha 0 and a transparent card.
    val base = Color(corFundo)  // cor de base do cartao, usada tambem na borda
    val tablet = LocalTablet.current
    // The mix moves 55% of the way toward white, while the border keeps the full base color.
    val fundo = if (claro) Color.White else lerp(base, Color.White, 0.55f)  // tom pastel
    // clip comes before background and clickable, so both the fill and the touch ripple follow the
    // rounded corners; compact cards use smaller corners and padding and a 0 dp border.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(if (compacto) 8.dp else 14.dp))
            .background(fundo)
            .border(if (compacto) 0.dp else 3.dp, base, RoundedCornerShape(if (compacto) 8.dp else 14.dp))
            .clickable { aoTocar() }
            .padding(if (compacto) 2.dp else 6.dp),
        verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Weight 1 gives the picture area all the height left after the one-line label, so the
        // label is never pushed out.
        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
            // Without an image the alternative text is shown, or nothing when that is null as
            // well.
            if (imagemUrl != null) {
                // Crop preenche o cartao; Fit mostra a imagem inteira.
                AsyncImage(imagemUrl, null, Modifier.fillMaxSize(),
                    contentScale = if (claro) ContentScale.Crop else ContentScale.Fit)
            } else Text(textoAlternativo ?: "", fontSize = (if (grande) 48 else if (tablet) 36 else 26).sp)
        }
        // Sizes in sp: grande gives 34 on tablet or 26, otherwise compacto gives 17 or 12,
        // otherwise 20 or 15; grande wins when both flags are set.
        Text(texto, color = CorTexto, fontSize = (if (grande) if (tablet) 34 else 26 else if (compacto) if (tablet) 17 else 12 else if (tablet) 20 else 15).sp,
            fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center,
            maxLines = 1, overflow = TextOverflow.Ellipsis)  // palavra numa linha só
    }
}

@Composable
fun BotaoPasta(emoji: String, nome: String, selecionado: Boolean, imagem: String?, aoTocar: () -> Unit) {
    val tablet = LocalTablet.current
    // The selected folder turns yellow with dark text, the others stay dark gray with white text;
    // an image, when given, replaces the emoji.
    Column(
        modifier = Modifier.fillMaxWidth().height(if (tablet) 112.dp else 84.dp).clip(RoundedCornerShape(12.dp))
            .background(if (selecionado) Color(0xFFF4C20D) else Color(0xFF3A3F48)).clickable(onClick = aoTocar).padding(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        if (imagem != null) {
            AsyncImage(model = imagem, contentDescription = null, modifier = Modifier.size(if (tablet) 62.dp else 44.dp))
        } else {
            Text(emoji, fontSize = if (tablet) 40.sp else 30.sp)
        }
        Text(
            nome,
            color = if (selecionado) CorTexto else Color.White,
            fontSize = if (tablet) 15.sp else 12.sp, fontWeight = FontWeight.Bold,
            maxLines = 1, overflow = TextOverflow.Ellipsis
        )
    }
}

@Composable
fun BotaoAcao(icone: String, aoTocar: () -> Unit) {
    val tablet = LocalTablet.current
    // Padding comes before size, so the 6 dp gap sits outside the 64 dp, or 92 dp on tablets,
    // square.
    Box(
        modifier = Modifier.padding(start = 6.dp).size(if (tablet) 92.dp else 64.dp).clip(RoundedCornerShape(14.dp))
            .background(Color(0xFF3A3F48)).clickable(onClick = aoTocar),
        contentAlignment = Alignment.Center
    ) {
        Text(icone, fontSize = if (tablet) 40.sp else 28.sp)
    }
}

// ─── Botão segurar-para-confirmar ────────────────────────────────────────────
// Pictograma grande + uma barra que se preenche enquanto o dedo segura.
// Toque curto dispara aoTocar; segurar inteiro dispara aoSegurar.
@Composable
fun BotaoSegurar(icone: String, escala: Dp, aoSegurar: () -> Unit, aoTocar: () -> Unit, ms: Int = 1500) {
    // 0 means idle and 1 a completed hold; both directions are animated.
    val progresso = remember { Animatable(0f) }
    // Animations run in this scope so the fill can progress concurrently while onPress is
    // suspended in tryAwaitRelease.
    val escopo = rememberCoroutineScope()
    // Width is 82% of escala: escala 100 dp gives an 82 by 100 dp button with a 40 sp icon.
    Box(
        Modifier
            .padding(end = 6.dp)
            .size(width = escala * 0.82f, height = escala)
            .clip(RoundedCornerShape(14.dp))
            .background(Color(0xFF3A3F48))
            .pointerInput(Unit) {
                detectTapGestures(
                    onPress = {
                        var segurou = false
                        val job = escopo.launch {
                            // With ms = 1500 the value reaches 1 after 1.5 s of holding;
                            // cancelling the job earlier stops animateTo and skips the two lines
                            // below it.
                            progresso.animateTo(1f, tween(ms, easing = LinearEasing))
                            segurou = true
                            // Fires while the finger is still down, as soon as the fill completes,
                            // rather than on release.
                            aoSegurar()
                        }
                        val largou = tryAwaitRelease()
                        if (!segurou) {
                            // Stops the fill where it is; the coroutine below animates it back
                            // from that point.
                            job.cancel()
                            escopo.launch {
                                // aoTocar runs only after this 140 ms return to 0 has finished.
                                progresso.animateTo(0f, tween(140))
                                // tryAwaitRelease returns false when the press is cancelled rather
                                // than lifted, and then no tap is reported.
                                if (largou) aoTocar()  // toque curto
                            }
                        } else {
                            // After a completed hold the value drains over 300 ms and no tap is
                            // reported.
                            escopo.launch { progresso.animateTo(0f, tween(300)) }
                        }
                    },
                )
            },
        contentAlignment = Alignment.Center,
    ) {
        Box(
            Modifier.fillMaxSize().fillMaxWidth(progresso.value)
                .align(Alignment.CenterStart)
                .background(Color(0x8CF4C20D)),
        )
        // The icon size is 40% of escala's dp number used as sp, e.g. 100 dp gives 40 sp.
        Text(icone, fontSize = (escala.value * 0.40f).sp)
    }
}
