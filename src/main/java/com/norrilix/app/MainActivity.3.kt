package com.norrilix.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

val Creme = Color(0xFFFFFBF5)

private fun telaEntrarTexto(state: MutableState<String>): String = state.value

private fun telaEntrarFlag(state: MutableState<Boolean>): Boolean = state.value

private fun telaEntrarSetFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun telaEntrarStart(
    scope: kotlinx.coroutines.CoroutineScope,
    carregando: MutableState<Boolean>,
    erro: MutableState<String?>,
    servidor: Servidor,
    onBootstrap: () -> Unit,
    host: MutableState<String>,
    nome: MutableState<String>,
) {
    // Loading is turned on and the previous error cleared before the request, so an old message is
    // not shown during a retry.
    telaEntrarSetFlag(carregando, true)
    telaEntrarSetTexto(erro, null)
    scope.launch {
        val r = servidor.vincular(telaEntrarTexto(host), telaEntrarTexto(nome))
        r.onSuccess { onBootstrap() }
            .onFailure { telaEntrarSetTexto(erro, it.message ?: "Não foi possível conectar") }
        // Runs after either outcome, and after onBootstrap on success.
        telaEntrarSetFlag(carregando, false)
    }
}

@Composable
fun TelaInicio(servidor: Servidor, abrir: (String) -> Unit) {
    // Read once while this screen stays composed, so a name saved later shows only after the
    // screen is composed again. Empty when nothing is saved.
    val nome = remember { servidor.pranchaGuardada()?.nome ?: "" }
    // chave, emoji, rótulo, cor
    val acoes = listOf(
        listOf("prancha", "💬", "Falar", Color(0xFF7C3AED)),
        listOf("avds", "🧼", "AVDs", Color(0xFF2EAD4B)),
        listOf("comer", "🍽️", "Hora de Comer", Color(0xFFE07A1F)),
        listOf("emocoes", "💛", "Emoções", Color(0xFFE056A0)),
        listOf("terapia", "🧩", "Terapia", Color(0xFF2F80ED)),
    )
    // 4 blocos por linha em tablet na paisagem, senão 2
    val tablet = localTablet.current
    // A square screen counts as portrait.
    val paisagem = LocalConfiguration.current.run { screenWidthDp > screenHeightDp }
    val porLinha = if (tablet && paisagem) 4 else 2
    Column(
        Modifier.fillMaxSize().background(Creme).systemBarsPadding()
            .padding(if (tablet) 28.dp else 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        val saudacao = if (nome.isNotBlank()) "Olá, $nome! 👋" else "Olá! 👋"
        Text(saudacao, color = Color(0xFF1A1A2E), fontSize = 30.sp, fontWeight = FontWeight.Black)
        Text(
            "O que vamos fazer?", color = Color(0xFF6B6B96),
            fontSize = 17.sp, fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(16.dp))
        // With five actions, 2 per row gives rows of 2, 2 and 1, and 4 per row gives 4 and 1. The
        // last tile is the only weighted child in its row, so it spans the full width.
        for (linha in acoes.chunked(porLinha)) {
            // weight(1f) splits the height left under the header equally between the rows, so
            // tiles get shorter as rows are added.
            Row(
                Modifier.fillMaxWidth().weight(1f).padding(vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                for (acao in linha) {
                    Column(
                        Modifier.weight(1f).fillMaxHeight()
                            .clip(RoundedCornerShape(28.dp))
                            .background(acao[3] as Color)
                            .clickable { abrir(acao[0] as String) }
                            .padding(12.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(
                            acao[1] as String, fontSize = if (tablet) 96.sp else 64.sp,
                        )
                        Text(
                            acao[2] as String, color = Color.White,
                            fontSize = if (tablet) 32.sp else 24.sp,
                            fontWeight = FontWeight.Black, textAlign = TextAlign.Center,
                        )
                    }
                }
            }
        }
    }
}
