/*
 * Sends the emotion game's answers to the server in one JSON body.
 */
package com.norrilix.app

import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlin.Pair
import org.json.JSONArray
import org.json.JSONObject

suspend fun enviarRespostasJogo(servidor: Servidor, respostas: SnapshotStateList<Pair<String, Boolean>>) {
    val body = JSONObject()
    // Each pair keeps list order, e.g. ("raiva", true) becomes {"emocao":"raiva","acertou":true}.
    val list = respostas.map { (e, a) -> JSONObject().put("emocao", e).put("acertou", a) }
    body.put("respostas", JSONArray(list))
    servidor.enviar("/api/v1/emocoes/jogo", body)
}
