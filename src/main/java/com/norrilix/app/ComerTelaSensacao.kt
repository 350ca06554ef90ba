/*
 * Click action that toggles value v in the shared sensacoes list, speaking the item's rotulo only
 * when v is added, not when it is removed.
 */
package com.norrilix.app

import androidx.compose.runtime.snapshots.SnapshotStateList
import org.json.JSONObject

private class ComerTelaSensacao(
    private val sensacoes: SnapshotStateList<String>,
    private val v: String,
    private val fala: Fala,
    private val s: JSONObject,
) : () -> Unit {
    override fun invoke() {
        if (sensacoes.contains(v)) sensacoes.remove(v)
        else { sensacoes.add(v); fala.falar(s.getString("rotulo")) }
    }
}
