package com.norrilix.app

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

// ─── Botão segurar-para-confirmar ────────────────────────────────────────────
// Pictograma grande + uma barra que se preenche enquanto o dedo segura.
// Toque curto dispara aoTocar; segurar inteiro dispara aoSegurar.
@Composable
fun BotaoSegurar(icone: String, escala: Dp, aoSegurar: () -> Unit, aoTocar: () -> Unit, ms: Int = 1500) {
    val progresso = remember { Animatable(0f) }
    val escopo = rememberCoroutineScope()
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
                            // Progress rises linearly from 0 to 1 over ms; with the default 1500
                            // ms, letting go after 750 ms leaves the bar half full.
                            progresso.animateTo(1f, tween(ms, easing = LinearEasing))
                            segurou = true
                            aoSegurar()
                        }
                        val largou = tryAwaitRelease()
                        if (!segurou) {
                            // Cancelling before the animation ends aborts it with a cancellation,
                            // so segurou stays false and aoSegurar is never called.
                            job.cancel()
                            escopo.launch {
                                // Launched in escopo because the press scope ends as soon as
                                // onPress returns.
                                progresso.animateTo(0f, tween(140))
                                // largou is false when the gesture was cancelled rather than
                                // released, so no tap fires then.
                                if (largou) aoTocar()  // toque curto
                            }
                        } else {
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
        // Icon size is 40% of escala: 80 dp gives 32 sp.
        Text(icone, fontSize = (escala.value * 0.40f).sp)
    }
}
