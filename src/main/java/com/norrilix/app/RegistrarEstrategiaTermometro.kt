/*
 * Posts a chosen strategy for a thermometer level. When the reply flags self-control, it updates
 * the weekly calm count, shows a star message and speaks praise after a pause.
 */
package com.norrilix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import org.json.JSONObject

internal suspend fun registrarEmocao(
    servidor: Servidor,
    n: NivelTermometro,
    dica: String,
    fala: Fala,
    uid: String,
    acalmou: MutableIntState,
    festa: MutableState<String?>
) {
    val body = JSONObject().put("uid", uid).put("nivel", n.nivel)
        .put("estrategia", dica).put("feito_em", System.currentTimeMillis())
    val resp = servidor.enviar("/api/v1/emocoes/registro", body)
    if (resp != null && resp.optBoolean("autocontrole")) {
        // Takes the server's weekly count; without one, adds one locally, e.g. 3 becomes 4.
        acalmou.intValue = resp.optInt("acalmou_semana", acalmou.intValue + 1)
        festa.value = "\uD83C\uDF1F Estrela de autocontrole! Você escolheu o que te ajuda!"
        delay(1500)
        fala.falar("Muito bem! Você escolheu o que te ajuda!")
    }
}
