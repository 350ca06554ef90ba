package com.norrilix.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * Renders one row per entry in d's "niveis" array. Taps either open the sensation picker or record
 * the level at once.
 */
private class ComerTelaSecao(
    private val d: JSONObject,
    private val escopo: CoroutineScope,
    private val servidor: Servidor,
    private val fala: Fala,
    private val sensacoes: SnapshotStateList<String>,
    private val nivelEscolhido: MutableState<JSONObject?>,
    private val alimento: MutableState<String>,
    private val aviso: MutableState<String>,
    private val outro: MutableState<String>,
    private val recarregar: MutableIntState,
    private val pictos: JSONObject?,
) {
    @Composable
    fun ColumnScope.Secao() {
        for (nivel in d.optJSONArray("niveis").objetos()) {
            Row(
                Modifier.fillMaxWidth().padding(vertical = 3.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(Color(0xFFF6F1FF))
                    .clickable {
                        // A "valor" of 3 or more stores the level and clears sensacoes, so picks
                        // from an earlier level don't carry over. Lower values go straight to
                        // registrar. getInt throws if "valor" is missing or not numeric.
                        if (nivel.getInt("valor") >= 3) {
                            nivelEscolhido.value = nivel; sensacoes.clear()
                        } else registrar(
                            sensacoes, escopo, alimento, servidor, fala, aviso, nivelEscolhido, outro, recarregar, nivel,
                        )
                    }
                    .padding(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The picture is used when pictoDe resolves one from pictos; otherwise the level's
                // emoji is shown as text.
                val figura = pictoDe(pictos, nivel.optString("picto"))
                if (figura != null) AsyncImage(figura, null, Modifier.size(44.dp))
                else Text(nivel.optString("emoji"), fontSize = 30.sp)
                // getString throws when "rotulo" is absent, so every level must carry a label.
                Text(nivel.getString("rotulo"), fontSize = 17.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 10.dp))
            }
        }
    }
}
