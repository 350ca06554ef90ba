/*
 * Posts a uid's thermometer level with the current epoch-millisecond time, ignoring the server
 * reply.
 */
package com.norrilix.app

import org.json.JSONObject

internal suspend fun registrarUid(servidor: Servidor, n: NivelTermometro, uid: String) {
    val body = JSONObject().put("uid", uid).put("nivel", n.nivel).put("feito_em", System.currentTimeMillis())
    servidor.enviar("/api/v1/emocoes/registro", body)
}
