/*
 * Update-dialog confirm button: it clears the shared URL state, which closes the dialog, and then
 * asks the system to open that URL with an ACTION_VIEW intent.
 */
package com.norrilix.app

import android.content.Intent
import android.net.Uri
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun BotaoAtualizar(activity: MainActivity, url: String, atualizacao: MutableState<String?>) {
    TextButton(onClick = {
        atualizacao.value = null
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }) { Text("Atualizar") }
}
