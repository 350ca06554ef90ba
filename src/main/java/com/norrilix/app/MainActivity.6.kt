package com.norrilix.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

@Composable
fun BotaoPasta(emoji: String, nome: String, selecionado: Boolean, imagem: String?, aoTocar: () -> Unit) {
    val tb = localTablet.current
    // clip comes before background and clickable, so the fill and the touch ripple stay inside the
    // rounded corners. The inner padding comes after clickable, so the edge area still responds to
    // taps.
    Column(
        modifier = Modifier.fillMaxWidth().height(if (tb) 112.dp else 84.dp).clip(RoundedCornerShape(12.dp))
            .background(if (selecionado) Color(0xFFF4C20D) else Color(0xFF3A3F48)).clickable(onClick = aoTocar).padding(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // A non-null imagem replaces the emoji entirely. The emoji is shown only when there is no
        // image.
        if (imagem != null) {
            AsyncImage(model = imagem, contentDescription = null, modifier = Modifier.size(if (tb) 62.dp else 44.dp))
        } else {
            Text(emoji, fontSize = if (tb) 40.sp else 30.sp)
        }
        // The name is kept to one ellipsized line so it never overflows the fixed 84/112 dp
        // height.
        Text(
            nome,
            color = if (selecionado) Color(0xFF1A1A2E) else Color.White,
            fontSize = if (tb) 15.sp else 12.sp, fontWeight = FontWeight.Bold,
            maxLines = 1, overflow = TextOverflow.Ellipsis
        )
    }
}

@Composable
fun BotaoAcao(icone: String, aoTocar: () -> Unit) {
    val tb = localTablet.current
    // The start padding is applied before size, so the gap sits outside the 64/92 dp tappable
    // square.
    Box(
        modifier = Modifier.padding(start = 6.dp).size(if (tb) 92.dp else 64.dp).clip(RoundedCornerShape(14.dp))
            .background(Color(0xFF3A3F48)).clickable(onClick = aoTocar),
        contentAlignment = Alignment.Center
    ) {
        Text(icone, fontSize = if (tb) 40.sp else 28.sp)
    }
}
