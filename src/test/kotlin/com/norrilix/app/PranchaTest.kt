/*
 * Tests the talking board: card speech and the source recorded with each usage event, a recorded
 * audio clip, a scene hotspot, the letter keyboard, the spontaneous-speech star, the bar's menu,
 * and a locked small board. usos forces the app to send its pending usage and then flattens every
 * event posted so far into (texto, fonte) pairs, which the tests compare in order.
 */
package com.norrilix.app

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import com.norrilix.stub.NoServidorLocal
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class PranchaTest {
    private val local = NoServidorLocal(logado = true)
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val regras: RuleChain = RuleChain.outerRule(local).around(compose)

    /**
     * Runs before each test: it enables speech, opens the board and waits for its categories.
     */
    @Before
    fun abrirAPrancha() {
        ligarFala()
        compose.tocar("Falar")
        compose.esperar("Comida")
    }

    /** The usage events the app sends, as (texto, fonte). */
    private fun usos(): List<Pair<String, String>> {
        // Sends the queued usage now, so the posts read below include every tap made so far.
        runBlocking { compose.activity.fala.servidor.enviarUso() }
        return local.posts("/api/v1/uso").flatMap { r ->
            val ev = r.getJSONArray("eventos")
            (0 until ev.length()).map { ev.getJSONObject(it).let { e -> e.getString("texto") to e.getString("fonte") } }
        }
    }

    @Test
    fun cadaCartaoFalaERegistraOUsoComASuaFonte() {
        // O aparelho toca qualquer gravação: a parte do host, como o motor de fala.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        // Collects every media player created, so the test can check that exactly one was used for
        // the recording.
        val tocadores = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, tocador -> tocadores += tocador }
        val gravacao = compose.activity.fala.arquivoDe("${local.servidor.base}/arquivos/vovo.wav")
        // Waits until the recording file is on disk before the card that plays it is tapped.
        compose.waitUntil(10_000) { gravacao.exists() }
        compose.tocar("eu")
        // The bar entry is expected to speak "eu" a second time; the second one is not counted as
        // a usage event.
        compose.tocar("🔊 eu")
        assertEquals(listOf("eu", "eu"), falado())
        compose.tocar("Comida")
        compose.tocar("água")
        compose.tocar("Brincar")
        compose.tocar("bola")
        compose.tocar("Meus")
        compose.tocar("Vovó")
        assertEquals(DataSource.toDataSource(gravacao.absolutePath), tocadores.single().dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, tocadores.single().state)
        compose.tocar("Estou com fome")
        compose.tocar("Cenas")
        compose.tocar("Cozinha")
        // A tap at 30% of the scene's width and height is expected to hit the spot spoken as
        // "geladeira".
        compose.onNodeWithContentDescription("Cozinha").performTouchInput { click(Offset(width * 0.3f, height * 0.3f)) }
        compose.waitForIdle()
        compose.tocar("Bom dia!")
        val esperado = listOf(
            "eu" to "essencial", "água" to "frase", "bola" to "frase", "Quero falar com a vovó" to "foto",
            "Estou com fome" to "custom", "geladeira" to "frase", "Bom dia!" to "frase",
        )
        // The photo card played its recording rather than speech, so its phrase is removed from
        // the expected spoken list.
        assertEquals(listOf("eu") + esperado.map { it.first } - "Quero falar com a vovó", falado())
        assertEquals(esperado, usos())
    }

    @Test
    fun noTecladoDuasPalavrasFormamAFraseFalada() {
        compose.tocar("Teclado")
        compose.tocar("Q")
        compose.tocar("quero")
        compose.tocar("M")
        compose.tocar("mais")
        compose.tocar("🔊")
        assertEquals("quero mais", falado().last())
        // Speaking from the typed bar is expected to be recorded with the source "barra".
        assertEquals("quero mais" to "barra", usos().last())
        compose.tocar("⌫")
        compose.tocar("🔊")
        assertEquals("quero", falado().last())
        compose.tocar("🗑️")
        // Clearing the bar is expected to bring back its empty-state hint.
        compose.esperar("Digite as letras e toque no espaço")
    }

    @Test
    fun estrelaMarcaAFalaEspontaneaOuMostraADica() {
        // Tapping the star before anything has been spoken is expected to show a hint and record
        // nothing.
        compose.tocar("🌟")
        compose.esperar("🌟 Toque logo depois que a criança falar sozinha")
        compose.tocar("quero")
        compose.tocar("🌟")
        compose.esperar("falou sozinho", substring = true)
        // After "quero" has been spoken, the star is expected to mark it as spontaneous.
        assertEquals("quero" to "espontanea", usos().last())
    }

    @Test
    fun menuDaBarraSaiDaConta() {
        // A long press on the bar's hint text is expected to open the menu.
        compose.onNodeWithText("Toque numa figura para falar").performTouchInput { longClick() }
        compose.tocar("Sair da conta")
        compose.esperar("Entre com a conta da criança")
        assertTrue(compose.activity.fala.servidor.token == null)
    }
}

@RunWith(RobolectricTestRunner::class)
class PranchaPequenaTravadaTest {
    /**
     * Locks the board and gives it a small board of two words, "sim" and "não".
     */
    private val local = NoServidorLocal(logado = true) {
        it.getJSONObject("contas").getJSONObject("ana").getJSONObject("prancha").put("travada", true)
            .put("pequena", JSONArray().put(JSONObject().put("palavra", "sim")).put(JSONObject().put("palavra", "não")))
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val regras: RuleChain = RuleChain.outerRule(local).around(compose)

    @Test
    fun pranchaPequenaFalaPrendeATelaEVoltaPeloMenu() {
        ligarFala()
        compose.tocar("Falar")
        compose.tocar("sim")
        assertEquals("sim", falado().last())
        // Opening the locked board is expected to start lock task mode and to hide the house icon.
        assertTrue(shadowOf(compose.activity).isLockTask)
        compose.onNodeWithText("🏠").assertDoesNotExist()
        compose.onNodeWithText("🔊 sim").performTouchInput { longClick() }
        compose.tocar("Voltar ao início")
        compose.esperar("O que vamos fazer?")
        // Leaving through the menu is expected to end lock task mode.
        assertFalse(shadowOf(compose.activity).isLockTask)
    }
}
