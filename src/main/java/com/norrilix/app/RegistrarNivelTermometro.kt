package com.norrilix.app

import androidx.compose.runtime.MutableState
import org.json.JSONObject

suspend fun registrarNivelTermometro(servidor: Servidor, n: NivelTermometro, uid: MutableState<String>) {
    // feito_em is device time in epoch milliseconds, not server time.
    val body = JSONObject().put("uid", uid.value).put("nivel", n.nivel).put("feito_em", System.currentTimeMillis())
    servidor.enviar("/api/v1/emocoes/registro", body)
}
