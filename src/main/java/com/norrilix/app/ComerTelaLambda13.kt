package com.norrilix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * Callback taking the food and "other" text. It passes both, along with all the captured screen
 * state, to lambdaComerTela and adds no logic of its own.
 */
class ComerTelaLambda13(
    private val nivelEscolhido: MutableState<JSONObject?>,
    private val sensacoes: SnapshotStateList<String>,
    private val escopo: CoroutineScope,
    private val servidor: Servidor,
    private val fala: Fala,
    private val alimento: MutableState<String>,
    private val aviso: MutableState<String>,
    private val outro: MutableState<String>,
    private val recarregar: MutableIntState,
) : (String, String) -> Unit {
    override fun invoke(alimentoR: String, outroR: String) = lambdaComerTela(
        nivelEscolhido, sensacoes, escopo, servidor, fala, alimento, aviso, outro, recarregar,
        alimentoR, outroR,
    )
}
