/*
 * Draws one entry of a lazy list from a pair holding a label and an optional photo. The photo sits
 * above the label in a centered column. The tablet flag picks the larger size for both the image
 * and the text.
 */
package com.norrilix.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

// Item de lista: rotulo com foto opcional acima.
internal class PairItemContent(
    private val items: List<Pair<String, String?>>,
    private val tablet: Boolean,
) {
    /**
     * Destructures the pair at index i into label and photo, and an index outside items throws.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {    val (label, foto) = this.items[i]
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // When the photo is null, no image is drawn and only the label shows.
        if (foto != null) {
            AsyncImage(
                model = foto, contentDescription = null,
                modifier = Modifier.size(if (tablet) 64.dp else 44.dp),
            )
        }
        // maxLines 1 keeps a long label on a single line.
        Text(label, fontSize = if (tablet) 17.sp else 13.sp, fontWeight = FontWeight.Bold, maxLines = 1)
    }
    }
}
