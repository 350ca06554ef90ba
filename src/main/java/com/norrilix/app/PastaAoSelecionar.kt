/*
 * Selects an ordinary folder by writing its chave into the shared folder state.
 */
package com.norrilix.app

import androidx.compose.runtime.MutableState

/** Selecionar uma pasta comum. */
internal class PastaAoSelecionar(
    private val pa: Pasta,
    private val pasta: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        pasta.value = pa.chave
    }
}
