/*
 * Packs a cell tap into a () -> Unit object. Invoking it calls tocar with the stored state, the
 * cell's palavra and the "essencial" label.
 */
package com.norrilix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * The palavra is read from celula on each invoke, not when the object is built.
 */
internal class EssencialTocarLambda(private val celula: Celula, private val fala: Fala, private val prancha: Prancha, private val frase: SnapshotStateList<Pair<String, String?>>, private val servidor: Servidor, private val pasta: MutableState<String>, private val ultima: MutableState<String>) : () -> Unit { override operator fun invoke() = tocar(fala, prancha, frase, servidor, pasta, ultima, celula.palavra, "essencial") }
