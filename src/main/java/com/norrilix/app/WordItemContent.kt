/*
 * Draws one word of a lazy list as a rounded, tappable chip. A tap hands the word to
 * FraseTocarLambda along with fala, prancha and servidor and the shared frase, pasta and ultima
 * state. This class only holds these references, and any change to that state is made by the
 * handler.
 */
package com.norrilix.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Palavras da lista, cada uma tocavel.
internal class WordItemContent(
    private val items: List<String>,
    private val tablet: Boolean,
    private val fala: Fala,
    private val prancha: Prancha,
    private val servidor: Servidor,
    private val frase: SnapshotStateList<Pair<String, String?>>,
    private val pasta: MutableState<String>,
    private val ultima: MutableState<String>,
) {
    /**
     * The scope is not used, and i must be a valid index into items.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {    val w = items[i]
    // Tablets get 20sp text and other devices get 15sp.
    val fsz = if (tablet) 20.sp else 15.sp
    // Clipping comes before the background, so the yellow fill follows the 14dp rounded corners,
    // and the border uses the same shape. Clickable comes before padding, so the padded area also
    // takes the tap.
    Text(
        w,
        modifier = Modifier
            .clip(RoundedCornerShape(14.dp))
            .background(Color(0xFFFFF6D6))
            .border(3.dp, Color(0xFFF4C20D), RoundedCornerShape(14.dp))
            // tap lembrado por fala, prancha, servidor e palavra.
            .clickable(
                onClick = remember(fala, prancha, servidor, w) {
                    {
                        // The remembered lambda builds a new handler on each click and calls it at
                        // once for this word.
                        FraseTocarLambda(
                            palavra = w,
                            fala = fala,
                            prancha = prancha,
                            frase = frase,
                            servidor = servidor,
                            pasta = pasta,
                            ultima = ultima,
                        )()
                    }
                },
            )
            .padding(horizontal = 14.dp, vertical = 8.dp),
        fontSize = fsz,
        fontWeight = FontWeight.ExtraBold,
        color = CorTexto,
    )
    }
}
