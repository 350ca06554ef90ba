/*
 * Packs every argument vamosFazerAcao needs into a no-argument callable, so a plain call runs that
 * action with the stored steps and state.
 */
package com.norrilix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope

class VamosFazerSeguir(val passos: List<Passo>, val fala: Fala, val scope: CoroutineScope, val enviando: MutableState<Boolean>, val contador: MutableIntState, val atividade: Atividade, val servidor: Servidor, val concluirEm: String, val aoTerminar: (FimAtividade) -> Unit, val niveis: SnapshotStateList<String>, val escolhas: SnapshotStateMap<Int, String>) : () -> Unit {
  /**
   * Every call passes the same state holders, so repeated calls share contador, enviando, niveis
   * and escolhas.
   */
  override fun invoke() {
    vamosFazerAcao(passos, fala, scope, enviando, contador, atividade, servidor, concluirEm, aoTerminar, niveis, escolhas)
  }
}
