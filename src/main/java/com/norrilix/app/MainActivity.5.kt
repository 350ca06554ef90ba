package com.norrilix.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

// Cartao tocavel: uma imagem (ou texto alternativo) centrada e, por baixo, a palavra numa linha.
@Composable
fun Cartao(
    texto: String, imagemUrl: String?, corFundo: Long, modifier: Modifier,
    grande: Boolean = false, compacto: Boolean = false,
    claro: Boolean = false, textoAlternativo: String? = null, aoTocar: () -> Unit
) {
    // corFundo is read as 0xAARRGGBB, so a value without the alpha byte renders fully transparent.
    val base = Color(corFundo)  // cor de base do cartao, usada tambem na borda
    val tablet = LocalTablet.current
    // 0.55 is the fraction of the way from the base colour towards white.
    val fundo = if (claro) Color.White else lerp(base, Color.White, 0.55f)  // tom pastel
    // Clip comes first so the fill and the touch ripple follow the rounded corners; padding comes
    // last so the whole card stays tappable. Compact mode drops the border.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(if (compacto) 8.dp else 14.dp))
            .background(fundo)
            .border(if (compacto) 0.dp else 3.dp, base, RoundedCornerShape(if (compacto) 8.dp else 14.dp))
            .clickable { aoTocar() }
            .padding(if (compacto) 2.dp else 6.dp),
        verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Weight gives the picture all the height left after the one-line word, so the word is
        // never pushed out.
        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
            if (imagemUrl != null) {
                // Crop preenche o cartao; Fit mostra a imagem inteira.
                AsyncImage(imagemUrl, null, Modifier.fillMaxSize(),
                    contentScale = if (claro) ContentScale.Crop else ContentScale.Fit)
            } else Text(textoAlternativo ?: "", fontSize = (if (grande) 48 else if (tablet) 36 else 26).sp)
        }
        // grande wins over compacto; sizes are tablet/phone: 34/26, 17/12, otherwise 20/15.
        Text(texto, color = Color(0xFF1A1A2E), fontSize = (if (grande) if (tablet) 34 else 26 else if (compacto) if (tablet) 17 else 12 else if (tablet) 20 else 15).sp,
            fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center,
            maxLines = 1, overflow = TextOverflow.Ellipsis)  // palavra numa linha só
    }
}
