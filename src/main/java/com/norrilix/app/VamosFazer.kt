/*
 * Runs a step-by-step activity screen in which a remembered counter holds the current step index.
 * Each step is spoken when it appears, and a timed step counts down once per second, also
 * launching cronometroJob when musica is on. Every help button writes its value into the per-step
 * level list and then calls a VamosFazerSeguir, which forwards to vamosFazerAcao. That function
 * either advances the counter or, on the last step, sets the sending flag and launches
 * concluirAtividade with the levels and with the choices keyed by step index. The sending flag
 * blocks a second submission and greys the buttons.
 */
package com.norrilix.app

import android.media.AudioManager
import android.media.ToneGenerator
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
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Atividade passo a passo: um passo por vez; o botão de ajuda anota como o passo foi feito e
 * segue para o próximo. No último passo, conclui em urlConcluir.
 */
@Composable
fun VamosFazer(
    atividade: Atividade,
    ajudas: List<Ajuda>,
    encadeamento: Int,
    musica: Boolean,
    pictos: JSONObject?,
    servidor: Servidor,
    fala: Fala,
    aoTerminar: (FimAtividade) -> Unit,
    aoSair: () -> Unit,
    urlConcluir: String = "/api/v1/avd/concluir",
) {
    val passos = atividade.passos
    // This counter is the only record of the current step. vamosFazerAcao increments it, and every
    // remember and effect keyed on i below restarts when it changes.
    val contador = remember { mutableIntStateOf(0) }
    // Um nível de ajuda por passo; começa no primeiro da lista até o passo ser feito.
    val niveis = remember { mutableStateListOf<String>().apply { repeat(passos.size) { add(ajudas.firstOrNull()?.valor ?: "") } } }
    // Maps a step index to the option text chosen on that step. Steps where no option was tapped
    // have no entry.
    val escolhas = remember { mutableStateMapOf<Int, String>() }
    // vamosFazerAcao sets this before launching the conclusion and also hands it to
    // concluirAtividade. While it is true, the buttons turn grey and their taps are ignored.
    val enviando = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Reading intValue here ties recomposition to the counter, so i is always the step shown in
    // this pass.
    val i = contador.intValue
    // getOrNull returns null when passos is empty or i is past the end. In that case the step UI
    // is hidden and the effect returns at once.
    val passo = passos.getOrNull(i)
    // Keyed on i, so each step starts a fresh countdown from its own segundos. For example, a
    // 10-second step starts at 10, and a step without a timer starts at 0.
    var restante by remember(i) { mutableIntStateOf(passo?.segundos ?: 0) }

    // The effect is cancelled and restarted whenever i changes. A countdown cut short by tapping a
    // help button early stops with its old step, and the launched child is cancelled along with
    // it.
    LaunchedEffect(i) {
        if (passo == null) return@LaunchedEffect
        fala.falar(passo.texto)
        // Each loop pass waits about 1000 ms and then decrements once. A 10-second step therefore
        // shows 10, 9, … down to 0 over roughly ten seconds, and then the label below switches to
        // "Tempo!".
        if (passo.segundos > 0) {
            if (musica) launch { cronometroJob(passo.segundos) }
            while (restante > 0) { delay(1000); restante-- }
        }
    }

    // The vertical scroll keeps a large step card, the option row and a long list of help buttons
    // reachable on short screens.
    Column(Modifier.fillMaxSize().background(CorCreme).verticalScroll(rememberScrollState())) {
        Topo("${atividade.emoji} ${atividade.titulo}", aoSair)
        if (passo != null) {
            Text(
                "Passo ${i + 1} de ${passos.size}", Modifier.fillMaxWidth().padding(4.dp),
                color = CorSuave, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
            )
            // Encadeamento: os primeiros passos a criança já faz sozinha.
            if (i < encadeamento) Text(
                "🌟 Este passo você faz sozinho!", Modifier.fillMaxWidth(),
                color = CorRoxo, fontWeight = FontWeight.Black, textAlign = TextAlign.Center,
            )
            // A non-blank foto is used first. A blank foto turns into null and falls back to
            // pictoDe, which looks the picture up by the step text. Tapping the card speaks the
            // step again.
            CartaoFigura(
                passo.texto, passo.foto.ifBlank { null } ?: pictoDe(pictos, passo.texto), passo.icone,
                Modifier.fillMaxWidth().padding(14.dp), tamanhoTexto = 24, altura = 180.dp,
            ) { fala.falar(passo.texto) }
            if (passo.segundos > 0) Text(
                if (restante > 0) "⏱️ $restante s" else "⏱️ Tempo!", Modifier.fillMaxWidth(),
                fontSize = 28.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center,
            )
            // The option row appears only on steps that have opcoes. The chosen option is drawn
            // with a purple border, and the others get a transparent one.
            if (passo.opcoes.isNotEmpty()) Row(
                Modifier.fillMaxWidth().padding(horizontal = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // A tap stores the option under the current step index, replacing any earlier
                // choice for that step, and then speaks it.
                for (o in passo.opcoes) CartaoFigura(
                    o, pictoDe(pictos, o), "⭐", Modifier.weight(1f),
                    corBorda = if (escolhas[i] == o) CorRoxo else Color.Transparent,
                ) { escolhas[i] = o; fala.falar(o) }
            }
        }
        // Visible for as long as enviando is true, which is while the conclusion is in flight.
        if (enviando.value) Text("Enviando…", Modifier.fillMaxWidth().padding(8.dp), textAlign = TextAlign.Center)
        // Cada ajuda anota o nível deste passo e segue (ou conclui, no último).
        val seguir = VamosFazerSeguir(passos, fala, scope, enviando, contador, atividade, servidor, urlConcluir, aoTerminar, niveis, escolhas)
        // There is one button per ajuda, in list order, and each is labelled with its emoji and
        // rotulo.
        for (a in ajudas) BotaoGrande(
            "${a.emoji} ${a.rotulo}", if (enviando.value) CorSuave else CorVerde,
            Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 4.dp),
        ) {
            // The level is written before seguir runs, so the last step's level is already in
            // niveis when the conclusion launches. Taps made while sending do nothing at all.
            if (!enviando.value) { if (passo != null) niveis[i] = a.valor; seguir() }
        }
    }
}

/** Próximo passo; no último, envia a atividade concluída (uma vez, enquanto enviando). */
internal fun vamosFazerAcao(
    passos: List<Passo>, fala: Fala, scope: CoroutineScope, enviando: MutableState<Boolean>,
    contador: MutableIntState, atividade: Atividade, servidor: Servidor, concluirEm: String,
    aoTerminar: (FimAtividade) -> Unit, niveis: SnapshotStateList<String>, escolhas: SnapshotStateMap<Int, String>,
) {
    // Worked case: with 3 passos, counters 0 and 1 only advance, and only at 2 does the flow reach
    // submission. With an empty list, size − 1 is −1, so the first tap goes straight to
    // submission.
    if (contador.intValue < passos.size - 1) { contador.intValue++; return }
    // Guards against a second tap arriving before the grey state has recomposed.
    if (enviando.value) return
    enviando.value = true
    // The coroutine uses the composition's scope, so it is cancelled if VamosFazer leaves the
    // composition.
    scope.launch { concluirAtividade(atividade, passos, servidor, concluirEm, aoTerminar, niveis, escolhas, fala, enviando) }
}

/** Uma melodia curta de tons do próprio aparelho, por [segundos] segundos. */
internal suspend fun tocarMelodia(segundos: Int) {
    // The tone generator plays on the music stream at volume 60.
    val tons = ToneGenerator(AudioManager.STREAM_MUSIC, 60)
    val notas = listOf(ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_5, ToneGenerator.TONE_DTMF_9, ToneGenerator.TONE_DTMF_5)
    try {
        // Plays segundos × 2 tones spaced 500 ms apart, each lasting 350 ms, and cycles through
        // the four notes. For example, 3 seconds gives 6 tones, in the order 1, 5, 9, 5, 1, 5.
        // Zero or negative segundos plays nothing.
        repeat(segundos * 2) { k -> tons.startTone(notas[k % notas.size], 350); delay(500) }
    } finally {
        // Sits in finally so the generator is released even when the coroutine is cancelled
        // mid-melody.
        tons.release()
    }
}
