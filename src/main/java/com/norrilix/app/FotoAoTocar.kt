/*
 * Click handler for one photo. It passes the photo's frase and audioUrl to the shared tocar
 * function, along with the shared speech, board, sentence and folder states.
 */
package com.norrilix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlin.Pair

/** Tocar uma foto: fala a sua frase. */
internal class FotoAoTocar(
    private val foto: Foto,
    private val fala: Fala,
    private val prancha: Prancha,
    private val frase: SnapshotStateList<Pair<String, String?>>,
    private val servidor: Servidor,
    private val pasta: MutableState<String>,
    private val ultima: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Tagged "foto". The photo's own audio URL is forwarded as the last argument, unlike cell
        // taps.
        tocar(
            fala, prancha, frase, servidor, pasta, ultima,
            foto.frase, "foto", foto.audioUrl,
        )
    }
}
