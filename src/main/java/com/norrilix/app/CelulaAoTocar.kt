/*
 * Click handler for one cell. Invoking it forwards the cell's palavra to the shared tocar
 * function, together with the speech, board, sentence list, server and folder states it holds.
 */
package com.norrilix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlin.Pair

/** Tocar um cartão: fala a sua palavra. */
internal class CelulaAoTocar(
    private val celula: Celula,
    private val fala: Fala,
    private val prancha: Prancha,
    private val frase: SnapshotStateList<Pair<String, String?>>,
    private val servidor: Servidor,
    private val pasta: MutableState<String>,
    private val ultima: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Tagged "frase" and given no URL argument, unlike the photo and custom handlers.
        tocar(
            fala, prancha, frase, servidor, pasta, ultima,
            celula.palavra, "frase",
        )
    }
}
