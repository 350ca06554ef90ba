/*
 * Tests the emotions screens: the feelings thermometer with a calming strategy, the "who is"
 * guessing game, social stories with a quiz, and breathing. Each test opens the section first, and
 * then checks the posted bodies and the spoken text.
 */
package com.norrilix.app

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import com.norrilix.stub.NoServidorLocal
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EmocoesTest {
    private val local = NoServidorLocal(logado = true)
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val regras: RuleChain = RuleChain.outerRule(local).around(compose)

    @Before
    fun abrir() {
        ligarFala()
        compose.tocar("Emoções")
        compose.esperar("Como Estou?")
    }

    @Test
    fun termometroRegistraNivelEEstrategiaComOMesmoUid() {
        compose.tocar("Como Estou?")
        compose.tocar("Não Estou Bem")
        assertEquals("Não Estou Bem", falado().last())
        compose.tocar("Abraçar o ursinho 🧸")
        compose.esperar("🌟 Nesta semana você se acalmou 2 vezes sozinho!")
        compose.esperar("Estrela de autocontrole", substring = true)
        // Destructuring takes the first two posts, which are expected to be the level followed by
        // the strategy.
        val (nivel, estrategia) = local.posts("/api/v1/emocoes/registro")
        // "Não Estou Bem" is expected to be sent as level 4.
        assertEquals(4, nivel.getInt("nivel"))
        assertEquals(nivel.getString("uid"), estrategia.getString("uid"))
        assertEquals("Abraçar o ursinho 🧸", estrategia.getString("estrategia"))
    }

    @Test
    fun quemEstaDepoisDeSeisRespostasEnviaOResultado() {
        compose.tocar("Quem Está…?")
        val emojis = mapOf("alegre" to "😁", "triste" to "😢", "bravo" to "😡", "assustado" to "😨")
        // Reads each question from the semantics text and answers with the matching emoji, so
        // every answer is correct whatever order the questions come in.
        repeat(6) { i ->
            compose.esperar("Quem está", substring = true)
            val pergunta = compose.onAllNodesWithText("Quem está", substring = true)[0].fetchSemanticsNode()
                .config[SemanticsProperties.Text][0].text
            // For example, "Quem está triste?" becomes "triste?" once the prefix is removed, then
            // "triste" once the text is cut at "?", and that maps to "😢".
            compose.tocar(emojis.getValue(pergunta.removePrefix("Quem está ").substringBefore("?")))
            // There is no "Próximo" tap after the sixth answer, because that answer ends the game.
            if (i < 5) compose.tocar("Próximo ➡️")
        }
        compose.esperar("🎉 Você acertou 6 de 6!")
        // The result post is sent on another thread, so the test waits until it appears.
        compose.waitUntil(10_000) { local.posts("/api/v1/emocoes/jogo").isNotEmpty() }
        val respostas = local.posts("/api/v1/emocoes/jogo").single().getJSONArray("respostas")
        assertEquals(6, respostas.length())
        assertEquals(true, respostas.getJSONObject(0).getBoolean("acertou"))
    }

    @Test
    fun historiaPassaAsPaginasEQuizMarcaAResposta() {
        compose.tocar("Histórias")
        compose.tocar("Vou ao dentista")
        compose.esperar("PÁGINA 1 DE 2")
        assertEquals("Hoje eu vou ao dentista.", falado().last())
        compose.tocar("Próximo ➡️")
        compose.esperar("PÁGINA 2 DE 2")
        compose.tocar("←")
        compose.tocar("Dividir o brinquedo")
        compose.tocar("Saio correndo")
        assertEquals("Vamos tentar de novo!", falado().last())
        // After a wrong answer, this option is expected to be disabled.
        compose.onNodeWithText("Empresto a bola").assertIsNotEnabled()
    }

    @Test
    fun respiracaoComecaContaEPara() {
        compose.tocar("Respirar")
        compose.tocar("▶️ Começar")
        compose.esperar("1 respiração")
        // take(2) checks the first two prompts of a breathing cycle, in order.
        assertEquals(listOf("Puxe o ar", "Solte devagar"), falado().take(2))
        compose.tocar("⏹️ Parar")
        compose.esperar("Muito bem!")
    }
}
