package com.norrilix.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

// Cor da fatia de tempo que ainda falta na ampulheta
private val Laranja = Color(0xFFE07A1F)

/* ─────────────────── modo "Hora de comer": ampulheta ─────────────────── */
@Composable
fun Ampulheta(minutos: Int, fala: Fala, aoFechar: () -> Unit) {
    // Clamped to 5–60 minutes, then converted to seconds: 3 becomes 300 and 90 becomes 3600.
    // Because total is never zero, the division for fracao is always defined.
    val total = minutos.coerceIn(5, 60) * 60
    // Remembered without a key, so a new minutos value after the first composition does not
    // restart the count.
    var restante by remember { mutableIntStateOf(total) }
    LaunchedEffect(Unit) {
        fala.falar("Hora de comer! Vamos sentar juntos.")
        // Steps down by one and stops at exactly 0, which the restante == 0 checks below depend
        // on.
        while (restante > 0) { delay(1000L); restante -= 1 }
        fala.falar("Acabou o tempo! Muito bem!")
    }
    Column(
        Modifier.fillMaxSize().background(Color(0xFFFFF6EA)).padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center,
    ) {
        Text("⏳ Hora de comer", fontSize = 30.sp, fontWeight = FontWeight.Black)
        // Goes from 1 down to 0. For example, 150 s left of 600 gives 0.25, a 90° slice.
        val fracao = restante.toFloat() / total   // fração do tempo que ainda falta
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
        // The exit button only appears once the countdown has fully run out.
        if (restante == 0) {
            BotaoGrande("🙋 Posso sair da mesa?", CorVerde, Modifier.padding(top = 18.dp)) {
                fala.falar("Posso sair da mesa?")
            }
        }
        Text("Fechar", fontWeight = FontWeight.Bold, color = CorSuave,
            modifier = Modifier.padding(top = 24.dp).clickable { aoFechar() })
    }
}
