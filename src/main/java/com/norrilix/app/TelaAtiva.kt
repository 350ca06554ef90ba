package com.norrilix.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/*
   Escolhe a tela ativa. "prancha" e "inicio" ocupam a tela inteira;
   as demais secoes ficam numa coluna de largura limitada sobre o
   fundo creme.
*/
@Composable
internal fun TelaAtiva(
    servidor: Servidor,
    activity: MainActivity,
    sair: () -> Unit,
    voltar: () -> Unit,
    tela: MutableState<String>,
    tablet: Boolean,
    semAcesso: () -> Unit
) {
    // Reading tela.value here makes this recompose whenever the screen name changes; only
    // "prancha" and "inicio" skip the cream backdrop and width cap.
    when (tela.value) {
        "prancha" -> {
            // This branch receives sair but not semAcesso, unlike the constrained screens.
            TelaPrancha(
                servidor = servidor,
                fala = activity.fala,
                aoSair = sair,
                aoInicio = voltar
            )
        }

        "inicio" -> {
            // The callback writes the chosen name into tela, so the next recomposition shows that
            // screen.
            TelaInicio(servidor, { tela.value = it })
        }

        else -> Box(
            modifier = Modifier
                .fillMaxSize()
                .background(CorCreme),
            // alinha o conteudo ao topo e centraliza horizontalmente
            contentAlignment = Alignment.TopCenter
        ) {
            // largura maxima: 1000dp no tablet, 2000dp no celular
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .widthIn(max = if (tablet) 1000.dp else 2000.dp)
                    .systemBarsPadding()
            ) {
                // "prancha" and "inicio" never reach here; any unknown name ends on TelaEmocoes.
                when (tela.value) {
                    "comer" -> TelaComer(servidor, activity.fala, voltar, semAcesso)
                    "avds" -> TelaAvds(servidor, activity.fala, voltar, semAcesso)
                    "terapia" -> TelaTerapia(
                        servidor,
                        activity.fala,
                        voltar,
                        semAcesso,
                        { tela.value = it }
                    )
                    // qualquer outra tela cai nas Emocoes
                    else -> TelaEmocoes(servidor, activity.fala, voltar, semAcesso)
                }
            }
        }
    }
}
