/*
 * Dismiss button for the update dialog: setting the shared URL state to null hides the dialog.
 */
package com.norrilix.app

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun BotaoFechar(atualizacao: MutableState<String?>) {
    TextButton(onClick = { atualizacao.value = null }) { Text("Depois") }
}
