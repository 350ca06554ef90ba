package com.norrilix.app

import android.os.BatteryManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.lifecycle.lifecycleScope
import org.json.JSONObject

class MainActivity : ComponentActivity() {

    private lateinit var fala: Fala

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Mantém a tela acesa enquanto o app está aberto.
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        val app = application as NorriLixApp
        // O servidor vem da Application.
        val servidor = app.servidor
        // fala runs on the activity's lifecycleScope and is released in onDestroy.
        fala = Fala(this, servidor, lifecycleScope)

        setContent {
            MaterialTheme {
                // URL da versão nova a oferecer; null quando não há diálogo.
                val atualizacao = remember { mutableStateOf<String?>(null) }
                ConteudoPrincipal(servidor, this)
                // Keyed on Unit, so this starts once when the content is first composed, is
                // cancelled when it is disposed, and is not restarted on recomposition.
                LaunchedEffect(Unit) { sincronizar(this@MainActivity, servidor) }
                LaunchedEffect(Unit) { verificarVersao(servidor, atualizacao) }
                // The dialog exists only while atualizacao holds a URL; every way out sets it back
                // to null.
                atualizacao.value?.let { url ->
                    AlertDialog(
                        onDismissRequest = { atualizacao.value = null },
                        confirmButton = { BotaoAtualizar(this@MainActivity, url, atualizacao) },
                        dismissButton = { BotaoFechar(atualizacao) }
                    )
                }
            }
        }
    }


    /** Informa ao servidor a bateria do aparelho e a versão do app. */
    suspend fun informarBateria(servidor: Servidor) {
        val bm = getSystemService(BATTERY_SERVICE) as BatteryManager
        val nivel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        if (nivel !in 0..100) return  // valor fora da faixa: nível indisponível
        val dados = JSONObject()
            .put("bateria", nivel)
            .put("carregando", bm.isCharging)
            .put("versao", "4.1")
        servidor.enviar("/api/v1/aparelho", dados)
    }

    override fun onDestroy() {
        // Released here to match its creation in onCreate.
        fala.fechar()
        super.onDestroy()
    }
}
