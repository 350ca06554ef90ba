/*
 * Records a finished activity: it builds a JSON entry with each step's text, help level and any
 * chosen option, and sends a separate eating record when the activity has a recipe. It then posts
 * the entry to concluirEm, clears the sending flag and hands aoTerminar a message plus any diploma
 * id taken from the reply.
 */
package com.norrilix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun concluirAtividade(atividade: Atividade, passos: List<Passo>, servidor: Servidor, concluirEm: String, aoTerminar: (FimAtividade) -> Unit, niveis: SnapshotStateList<String>, escolhas: SnapshotStateMap<Int, String>, fala: Fala, enviando: MutableState<Boolean>) {
  val registro = JSONObject().put("uid", novoUid()).put("feito_em", System.currentTimeMillis()).put("atividade", atividade.titulo).put("exercicio", atividade.titulo)
  val passosJson = ArrayList<JSONObject>(passos.size)
  // niveis must hold an entry for every step index. A choice is added only for steps that have one
  // in escolhas.
  for (i in passos.indices) { val passoJson = JSONObject().put("texto", passos[i].texto).put("ajuda", niveis[i]); if (escolhas.get(i) != null) passoJson.put("escolha", escolhas.get(i)?: ""); passosJson.add(passoJson) }
  registro.put("passos", JSONArray(passosJson))
  // receita da atividade gera um registro de comer (outro)
  if (atividade.receita.isNotBlank()) { servidor.enviar("/api/v1/comer/registro", JSONObject().put("alimento", atividade.receita).put("nivel", "2").put("refeicao", "outro").put("obs", "Receita: " + atividade.titulo), true) }
  // Only an endpoint ending in /avd/concluir earns the star suffix and has its reply read. With
  // any other endpoint, or a null reply, the default message stands.
  val encadeia = concluirEm.endsWith("/avd/concluir")
  val resp = servidor.enviar(concluirEm, registro)
  var msg = "🎉 Você conseguiu: " + atividade.titulo + (if (encadeia) "! +1 ⭐" else "!")
  var diploma: Int? = null
  if (resp != null && encadeia) {
    // Later checks overwrite msg, so the prize message beats the diploma one, which beats the
    // chain-advance one. The diploma id is kept even when its message is overwritten.
    if (resp.optInt("encadeamento_avancou") > 0) msg = "🌟 Agora você faz " + resp.getInt("encadeamento_avancou") + " passos sozinho!"
    val d = resp.optJSONObject("diploma"); if (d != null) { diploma = d.getInt("id"); msg = "🎓 DIPLOMA! Você faz “" + atividade.titulo + "” sozinho!"; fala.falar("Parabéns! Você ganhou um diploma!") }
    if (resp.optBoolean("ganhou_premio")) { val r = resp.optJSONObject("estrelas"); if (r != null) msg = "🏆 Chegou à meta! Prêmio: " + r.optString("premio") }
  }
  enviando.value = false
  aoTerminar(FimAtividade(msg, diploma))
}
