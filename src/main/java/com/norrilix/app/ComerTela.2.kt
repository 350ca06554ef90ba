package com.norrilix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

@Composable
fun TelaComer(servidor: Servidor, defn: PerfilDef, voltar: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val fala = remember { Fala(ctx) }
    // Speech is stopped before it is destroyed when the screen leaves composition, so nothing
    // keeps talking after returning.
    DisposableEffect(Unit) { onDispose { fala.parar(); fala.destruir() } }
    var alimento by remember { mutableStateOf<String?>(null) }
    var nivelEscolhido by remember { mutableStateOf<JSONObject?>(null) }
    var brincadeira by remember { mutableStateOf<Atividade?>(null) }
    var aviso by remember { mutableStateOf("") }
    var outro by remember { mutableStateOf("") }
    val sensacoes = remember { mutableStateListOf<String>() }
    var recarregar by remember { mutableIntStateOf(0) }

    // Sends the record of the chosen food; on reply shows the notice, speaks it,
    // clears the form and bumps the reload counter.
    fun registrar(nivel: JSONObject, obs: String = "") {
        // With no food chosen nothing is sent.
        val a = alimento ?: return
        val corpo = JSONObject().put("alimento", a)
            .put("nivel", nivel.getInt("valor").toString())
            .put("refeicao", refeicaoAgora())
            .put("sensacoes", JSONArray(sensacoes.toList()))
        if (obs.isNotBlank()) corpo.put("obs", obs)
        scope.launch {
            // A null reply still gives a level-based notice below.
            val r = servidor.enviar("/api/v1/comer/registro", corpo, true) as JSONObject?
            val conquista = r?.optJSONObject("conquista")
            // Order matters: a new star wins over the level, and level 6 or more is checked before
            // 1 or more; level 0 falls to the last branch.
            aviso = when {
                conquista != null -> "⭐ Estrela nova! " + conquista.optString("texto")
                nivel.getInt("valor") >= 6 -> "🎉 Comeu! Muito bem!"
                nivel.getInt("valor") >= 1 -> "⭐ Muito bem! " + nivel.optString("rotulo")
                else -> "👍 Anotado. Tudo bem!"
            }
            // Speaks the star text when there is one, otherwise a phrase chosen by level.
            fala.falar(conquista?.optString("texto")?.let { "$it Muito bem!" }
                ?: if (nivel.getInt("valor") >= 1) "Muito bem!" else "Tudo bem")
            // The form is reset whatever the reply held, so the next record starts empty.
            alimento = null
            nivelEscolhido = null
            sensacoes.clear()
            outro = ""
            recarregar++
        }
    }

    // Playing with the food is recorded as level 2 ("Brincou"), with the game noted in the observation.
    val brincadeiraEscolhida = { nomeAlimento: String, titulo: String ->
        alimento = nomeAlimento
        registrar(JSONObject().put("valor", 2).put("rotulo", "Brincou"), "Brincadeira: $titulo")
    }
}

@Composable
fun GradeFiguras(
    textos: List<String>,
    pictos: JSONObject?,
    selecionado: String? = null,
    legendas: List<String>? = null,
    aoTocar: (String) -> Unit,
) {
    // Tablets show five pictures per row, phones three.
    val colunas = if (LocalTablet.current) 5 else 3
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        textos.chunked(colunas).forEachIndexed { linha, itens ->
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                itens.forEachIndexed { j, t ->
                    val picto = legendas?.getOrNull(linha * colunas + j) ?: pictoDe(pictos, t)
                    CartaoFigura(
                        t, picto, "🍽️", Modifier.weight(1f),
                        if (t == selecionado) Color(0xFFF6F1FF) else CorCreme,
                        if (t == selecionado) CorRoxo else Color.Transparent,
                        14, 56.dp,
                    ) { aoTocar(t) }
                }
                // Fill the last row so the cards keep the same width.
                repeat(colunas - itens.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}
