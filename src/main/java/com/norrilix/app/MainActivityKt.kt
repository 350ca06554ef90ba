package com.norrilix.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import java.util.Locale

@Composable
fun Teclado(onFalar: (String) -> Unit) {
    var texto by remember { mutableStateOf("") }
    // tamanho segue a tela — número em vez de .dp fixo
    val config = LocalConfiguration.current
    // Key font grows with screen area and is clamped to 30–56 sp; for example, 400×800 dp gives
    // 320000 / 8000 = 40 sp, and 360×640 dp gives 28.8, which rises to 30 sp.
    val keyFont = (config.screenWidthDp * config.screenHeightDp / 8000f).coerceIn(30f, 56f).sp
    Column(Modifier.fillMaxWidth().padding(8.dp)) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(Color.White)
                .padding(14.dp),
        ) {
            // When the field is empty, a faded "..." is shown as a placeholder.
            Text(
                text = if (texto.isEmpty()) "..." else texto,
                fontSize = 26.sp,
                color = if (texto.isEmpty()) Ink.copy(alpha = 0.3f) else Ink,
            )
        }
        Spacer(Modifier.height(8.dp))
        // Each string is one keyboard row, and each character becomes one equal-width key.
        val linhas = listOf("qwertyuiop", "asdfghjkl@", "zxcvbnm<")
        linhas.forEach { linha ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                linha.forEach { c ->
                    Surface(
                        shape = RoundedCornerShape(8.dp),
                        color = Color.White,
                        border = BorderStroke(1.dp, Color(0xFFD2B48C)),
                        modifier = Modifier.weight(1f).clickable {
                            // Each key appends its own character in lowercase, while the label
                            // shows it in uppercase.
                            texto += c.toString().lowercase(Locale.ROOT)
                        },
                    ) {
                        Text(c.uppercase(), fontSize = keyFont, fontWeight = FontWeight.Bold, color = Ink, textAlign = TextAlign.Center, modifier = Modifier.padding(vertical = 14.dp))
                    }
                }
            }
        }
        Spacer(Modifier.height(8.dp))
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
                color = Mint,
                modifier = Modifier.weight(1.5f).clickable {
                    // Blank text sends nothing and is kept; otherwise the trimmed text is sent and
                    // the field is cleared.
                    if (texto.isNotBlank()) { onFalar(texto.trim()); texto = "" }
                },
            ) { Text("FALAR", fontSize = keyFont, fontWeight = FontWeight.Bold, color = Color.White, textAlign = TextAlign.Center, modifier = Modifier.padding(vertical = 16.dp)) }
        }
    }
}

@Composable
fun FotoCena(c: Cena, aoTocar: (String) -> Unit) {
    // Keyed on the URL, so a new scene starts again at 4:3 instead of keeping the previous photo's
    // ratio.
    var proporcao by remember(c.url) { mutableStateOf(4f / 3f) } // 4:3 padrão enquanto carrega
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // Height is matched first, so the box takes the photo's shape inside the available space;
        // FillBounds then fills it without distortion, and the percentage areas line up with the
        // photo itself.
        BoxWithConstraints(
            modifier = Modifier
                .aspectRatio(proporcao, matchHeightConstraintsFirst = true),
        ) {
            // A zero or negative intrinsic size is ignored, which avoids dividing by zero and
            // keeps the current ratio.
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
