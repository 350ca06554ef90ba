/*
 * Private helpers that read or replace the value held by Compose state holders, so callers pass
 * the holder itself rather than its current value. Writing through a holder notifies Compose,
 * which recomposes code that read it. Every helper is a one-line pass-through except the click
 * handler, which pairs a write with a callback.
 */
package com.norrilix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONObject

private fun respiracaoFlag(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setRespiracaoFlag(state: MutableState<Boolean>, valor: Boolean) {
    state.value = valor
}

private fun respiracaoText(state: MutableState<String>): String {
    return state.value
}

/**
 * Reads intValue, so the Int comes out without boxing; the int setters below write it the same
 * way.
 */
private fun respiracaoInt(state: MutableIntState): Int {
    return state.intValue
}

/**
 * Clears the flag before calling the callback, so the callback already sees false, and if it sets
 * the flag again, that value stays.
 */
private fun respiracaoOnClick(function: () -> Unit, state: MutableState<Boolean>) {
    setRespiracaoFlag(state, false)
    function()
}

private fun setTelaEmocoesJson(state: MutableState<JSONObject>, valor: JSONObject) {
    state.value = valor
}

private fun setTelaEmocoesText(state: MutableState<String>, s: String) {
    state.value = s
}

private fun setTermometroNivel(state: MutableState<NivelTermometro>, termometro: NivelTermometro) {
    state.value = termometro
}

private fun setTermometroText(state: MutableState<String>, s: String) {
    state.value = s
}

private fun setTermometroInt(state: MutableIntState, i: Int) {
    state.intValue = i
}

private fun setTermometroSecondText(state: MutableState<String>, s: String) {
    state.value = s
}

private fun setQuemEstaInt(state: MutableIntState, i: Int) {
    state.intValue = i
}

private fun setQuemEstaSet(state: MutableState<Set<String>>, valor: Set<String>) {
    state.value = valor
}

private fun setHistoriasJson(state: MutableState<JSONObject>, valor: JSONObject) {
    state.value = valor
}

private fun setHistoriasInt(state: MutableIntState, i: Int) {
    state.intValue = i
}

/**
 * A null is stored as is, since the holder's type allows it.
 */
private fun setHistoriasInteger(state: MutableState<Int?>, valor: Int?) {
    state.value = valor
}

private fun setRespiracaoText(state: MutableState<String>, s: String) {
    state.value = s
}

private fun setRespiracaoInt(state: MutableIntState, i: Int) {
    state.intValue = i
}
