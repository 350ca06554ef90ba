package com.norrilix.app

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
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
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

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
    modifier = Modifier.fillMaxSize().background(corCreme),
    horizontalAlignment = Alignment.CenterHorizontally
  ) {
    // Stops the loop before leaving.
    Topo("🌬️ Respirar", { rodando = false; voltar() })
    Text("Vamos respirar juntos para ficar mais calmo 💙",
      modifier = Modifier.padding(12.dp), color = corSuave,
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
      color = corSuave, fontWeight = FontWeight.Bold)
    BotaoGrande(
      if (rodando) "⏹️ Parar" else "▶️ Começar",
      if (rodando) Color(0xFFE53935) else corVerde,
      Modifier.fillMaxWidth().padding(20.dp)
    ) { rodando = !rodando; if (!rodando) fase = "Muito bem!" }
  }
}
