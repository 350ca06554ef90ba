/*
 * Shared helpers and Compose building blocks for the app's screens: a colour palette, a
 * composition local that flags tablet layout, short random ids, null-tolerant conversion of
 * org.json arrays to Kotlin lists, and picture URLs looked up from a JSON map of text to numeric
 * id. The four composables (top bar with back button, picture card, large button, titled white
 * section) draw with the palette constants and keep no state of their own. Every tap is handed
 * back to the caller through a callback.
 */
package com.norrilix.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

val CorRoxo = Color(0xFF7C3AED)
val CorCreme = Color(0xFFFFFBF5)
val CorTexto = Color(0xFF1A1A2E)
val CorSuave = Color(0xFF6B6B96)
val CorVerde = Color(0xFF2EAD4B)

/**
 * Reads false unless a caller supplies a value through CompositionLocalProvider.
 */
val LocalTablet = compositionLocalOf { false }

/**
 * Keeps the first 12 characters of a UUID string: eight hex digits, a hyphen and three more hex
 * digits.
 */
fun novoUid(): String = UUID.randomUUID().toString().take(12)

/**
 * A null array gives an empty list. getJSONObject throws JSONException if an element is not an
 * object.
 */
fun JSONArray?.objetos(): List<JSONObject> {
    val array = this ?: return emptyList()
    return (0 until array.length()).map { array.getJSONObject(it) }
}

/**
 * Without distinct JVM names, this function and the extension would both compile to the same
 * static signature in this file's class.
 */
@JvmName("objetosDe")
fun objetos(a: JSONArray?) = a.objetos()
@JvmName("textosDe")
fun textos(a: JSONArray?) = a.textos()

/**
 * A null array gives an empty list, and array order is kept.
 */
fun JSONArray?.textos(): List<String> {
    val array = this ?: return emptyList()
    return (0 until array.length()).map { array.getString(it) }
}

fun urlFigura(id: Int) = "https://pictos.example/pictogram-image/$id.png"

/**
 * Returns null when the map is missing, lacks the key, or holds JSON null there. For example,
 * {"agua": 123} with "agua" gives the URL ending in 123.png. getInt throws if the value is not
 * numeric.
 */
fun pictoDe(pictos: JSONObject?, texto: String): String? {
    if (pictos == null || !pictos.has(texto) || pictos.isNull(texto)) return null
    return urlFigura(pictos.getInt(texto))
}

@Composable
fun Topo(titulo: String, aoVoltar: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().background(CorCreme).padding(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A 48dp square clipped with a 24dp radius becomes a circle, and the whole circle is the
        // tap target.
        Box(
            modifier = Modifier.size(48.dp).clip(RoundedCornerShape(24.dp))
                .background(Color.White).clickable(onClick = aoVoltar),
            contentAlignment = Alignment.Center
        ) { Text("←", fontSize = 24.sp) }
        Text(
            titulo, color = CorTexto, fontSize = 22.sp, fontWeight = FontWeight.Black,
            modifier = Modifier.padding(start = 12.dp)
        )
    }
}

@Composable
fun CartaoFigura(
    texto: String,
    imagem: String?,
    textoAlt: String = "",
    modifier: Modifier = Modifier,
    corFundo: Color = Color.White,
    corBorda: Color = Color.Transparent,
    tamanhoTexto: Int = 16,
    altura: Dp = 72.dp,
    destaque: Boolean = false,
    aoTocar: () -> Unit
) {
    // clip comes before background and border so both follow the rounded shape. clickable comes
    // before padding so the padded edge is tappable too.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(18.dp))
            .background(corFundo)
            .border(3.dp, corBorda, RoundedCornerShape(18.dp))
            .clickable(onClick = aoTocar)
            .padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier.fillMaxWidth().height(altura),
            contentAlignment = Alignment.Center
        ) {
            if (imagem != null) {
                AsyncImage(
                    model = imagem, contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = if (destaque) ContentScale.Crop else ContentScale.Fit
                )
            } else {
                // The fallback text scales with the box height: the default 72dp gives 43.2sp.
                Text(textoAlt, fontSize = (altura.value * 0.6f).sp)
            }
        }
        Text(
            texto, color = CorTexto, fontSize = tamanhoTexto.sp,
            fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = 4.dp)
        )
    }
}

@Composable
fun BotaoGrande(
    texto: String,
    corFundo: Color = CorRoxo,
    modifier: Modifier = Modifier,
    aoTocar: () -> Unit
) {
    // Padding comes after clickable, so the whole rounded button, padding included, responds to
    // taps.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(20.dp))
            .background(corFundo)
            .clickable(onClick = aoTocar)
            .padding(horizontal = 18.dp, vertical = 14.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            texto, color = Color.White, fontSize = 19.sp,
            fontWeight = FontWeight.Black, textAlign = TextAlign.Center
        )
    }
}

@Composable
fun Secao(titulo: String, conteudo: @Composable ColumnScope.() -> Unit) {
    // The first padding sits outside the clip and gives a margin around the card. The second sits
    // inside the white background and insets the content.
    Column(
        modifier = Modifier.fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 6.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(Color.White)
            .padding(14.dp)
    ) {
        Text(
            titulo, color = CorTexto, fontSize = 18.sp,
            fontWeight = FontWeight.Black,
            modifier = Modifier.padding(bottom = 8.dp)
        )
        // The caller's content runs in this Column's scope, so it stacks below the title.
        conteudo()
    }
}
