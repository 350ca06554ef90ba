/*
 * Click handler for a user-made sentence. It hands the sentence's texto and audioUrl to the shared
 * tocar function, along with the same speech, board, sentence-list and folder states the other
 * handlers use.
 */
package com.norrilix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlin.Pair

/** Tocar uma frase personalizada, com o seu texto e o seu áudio. */
internal class FraseMinhaAoTocar(
    private val minha: FraseMinha,
    private val fala: Fala,
    private val prancha: Prancha,
    private val frase: SnapshotStateList<Pair<String, String?>>,
    private val servidor: Servidor,
    private val pasta: MutableState<String>,
    private val ultima: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Tagged "custom". The sentence's own audio URL goes last, as with photos.
        tocar(
            fala, prancha, frase, servidor, pasta, ultima,
            minha.texto, "custom", minha.audioUrl,
        )
    }
}
