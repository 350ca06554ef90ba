package com.norrilix.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun Teclado(p: Prancha, aoFalar: (String) -> Unit) {
    var texto by remember { mutableStateOf("") }     // a palavra sendo digitada
    val tablet = LocalTablet.current
    // Ate 6 palavras da prancha que comecam com o prefixo digitado (sem diferenciar maiusculas).
    val sugestoes = remember(texto) {
        if (texto.isBlank()) emptyList()
        else p.todasPalavras.filter { it.lowercase().startsWith(texto.lowercase()) }.take(6)
    }
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
        // Palavra em montagem + sugestoes do prefixo.
        Text(
            if (texto.isBlank()) "Digite uma palavra…" else texto,
            Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(Color.White).padding(10.dp),
            color = if (texto.isBlank()) Color(0xFF9A9AB8) else Color(0xFF1A1A2E),
            fontSize = if (tablet) 30.sp else 22.sp, fontWeight = FontWeight.Black,
        )
        // The row has a fixed height even with no suggestions, so the key rows below don't shift
        // as suggestions appear.
        Row(Modifier.fillMaxWidth().height(if (tablet) 56.dp else 44.dp), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
            for (s in sugestoes) {
                // Up to 6 suggestions split the width equally; with two, each takes half.
                Box(Modifier.weight(1f).fillMaxHeight().clip(RoundedCornerShape(10.dp)).background(Color(0xFFFFF6D6))
                    .clickable { aoFalar(s); texto = "" }, Alignment.Center) {
                    Text(s, fontWeight = FontWeight.Bold, fontSize = if (tablet) 17.sp else 13.sp, maxLines = 1)
                }
            }
        }
        // Teclado QWERTY virtual (3 linhas) + apagar + espaco.
        listOf("QWERTYUIOP", "ASDFGHJKLÇ", "ZXCVBNM").forEach { linha ->
            Row(Modifier.fillMaxWidth().weight(1f), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                // Each key has weight 1, so the 7-key row gets wider keys than the 10-key rows.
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
            // dropLast on an empty string returns empty, so extra taps are harmless.
            Box(Modifier.weight(1f).fillMaxHeight().clip(RoundedCornerShape(10.dp)).background(Color(0xFF3A3F48))
                .clickable { texto = texto.dropLast(1) }, Alignment.Center) { Text("⌫", color = Color.White, fontSize = 22.sp) }
            // Weight 3 against 1 gives this key three quarters of the row. Text is always cleared,
            // but blank text is never spoken.
            Box(Modifier.weight(3f).fillMaxHeight().clip(RoundedCornerShape(10.dp)).background(Color(0xFF2EAD4B))
                .clickable { if (texto.isNotBlank()) aoFalar(texto); texto = "" }, Alignment.Center) { Text("espaço · falar", color = Color.White, fontSize = if (tablet) 20.sp else 15.sp, fontWeight = FontWeight.Black) }
        }
    }
}
