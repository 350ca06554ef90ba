/*
 * Tests the eating screen: the day's menu and plate, registering a food with a level and
 * sensations, the play activities, and a recipe run through the step-by-step flow. Every test
 * opens the screen from the start page first. Assertions read the bodies posted to the meal record
 * endpoint and the spoken text.
 */
package com.norrilix.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.norrilix.stub.NoServidorLocal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ComerTest {
    private val local = NoServidorLocal(logado = true)
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val regras: RuleChain = RuleChain.outerRule(local).around(compose)

    /**
     * Runs before each test, so every case starts on the eating screen with today's menu loaded.
     */
    @Before
    fun abrir() {
        ligarFala()
        compose.tocar("Hora de Comer")
        compose.esperar("📅 Hoje tem")
    }

    /**
     * Returns every body posted to the meal record endpoint, in the order they were posted.
     */
    private fun registros() = local.posts("/api/v1/comer/registro")

    @Test
    fun paginaMostraCardapioCaminhoPratoPareamentosEAmpulheta() {
        for (t in listOf("Almoço", "🌉 Meu caminho", "👉 cenoura cozida", "🎯 Meu prato de hoje", "🍽️ Montar meu prato")) compose.esperar(t)
        compose.tocar("batata")
        compose.tocar("✅ Já gosto")
        compose.tocar("banana")
        compose.tocar("⭐ Novo: só 1 garfada")
        compose.tocar("🔊 Ouvir meu prato")
        // The spoken plate sentence is expected to join the food the child already likes with the
        // new one to try.
        assertEquals("Eu já gosto de batata. e vou experimentar só uma garfada de banana", falado().last())
        compose.tocar("⏳ Começar a refeição")
        compose.esperar("Fico sentado até a areia acabar.")
        assertEquals("Hora de comer! Vamos sentar juntos.", falado().last())
    }

    @Test
    fun registrarAlimentoNivelESensacaoRecarregaOHoje() {
        // Tapping OK with the food field empty must not open the level question.
        compose.tocar("OK")
        compose.onNodeWithText("Até onde chegou", substring = true).assertDoesNotExist()
        compose.onNodeWithText("Outro alimento").performTextInput("pepino")
        compose.tocar("OK")
        compose.tocar("Tocou")
        compose.tocar("Crocante")
        compose.tocar("✓ Pronto")
        compose.esperar("⭐ Muito bem! Tocou")
        compose.esperar("✋ pepino · Tocou", substring = true)
        val r = registros().single()
        // "Tocou" is expected to be sent as level "2", and the "Crocante" sensation to be sent in
        // lowercase.
        assertEquals(listOf("pepino", "2", "crocante"), listOf(r.getString("alimento"), r.getString("nivel"), r.getString("sensacoes")))
        assertTrue(r.getString("refeicao").isNotBlank())
        assertTrue("Muito bem!" in falado())
        // Nível 0 anota na hora, sem perguntar sensações.
        compose.tocar("arroz", indice = 2)
        compose.tocar("Não quis")
        compose.esperar("👍 Anotado. Tudo bem!")
        assertEquals("0", registros().last().getString("nivel"))
    }

    @Test
    fun outroAlimentoPedeONivelDeNovo() {
        compose.onNodeWithText("Outro alimento").performTextInput("pepino")
        compose.tocar("OK")
        compose.tocar("Tocou")
        compose.esperar("3️⃣ Como foi? (pode pular)")
        // Picking a different food while sensations are being asked is expected to restart the
        // level question for that food.
        compose.tocar("cenoura", indice = 2)
        compose.esperar("2️⃣ Até onde chegou com cenoura?")
        compose.tocar("Tocou")
        // Replacing the typed text with a new food is expected to ask for the level again, this
        // time naming the new food.
        compose.onNodeWithText("Outro alimento").performTextReplacement("abobrinha")
        compose.tocar("OK")
        compose.esperar("2️⃣ Até onde chegou com abobrinha?")
    }

    @Test
    fun brincadeiraAnotaNivelDoisEReceitaViraPassoAPasso() {
        compose.tocar("🎨 Carimbo de legumes")
        compose.onNodeWithText("Qual alimento?").performTextInput("cenoura")
        compose.tocar("Fizemos! ⭐")
        // Waits because the post is sent on another thread, so the registration may not have
        // arrived yet.
        compose.waitUntil(10_000) { registros().isNotEmpty() }
        val r = registros().single()
        assertEquals(listOf("cenoura", "2", "Brincadeira: Carimbo de legumes"), listOf(r.getString("alimento"), r.getString("nivel"), r.getString("obs")))
        compose.tocar("🥗 Salada de frutas")
        compose.esperar("Passo 1 de 2")
        compose.tocar("🙌 Sozinho")
        compose.tocar("🙌 Sozinho")
        // The two taps finish the two-step recipe, and its conclusion is expected to add a second
        // registration under the recipe's name.
        compose.waitUntil(10_000) { registros().size == 2 }
        assertEquals("salada de frutas", registros().last().getString("alimento"))
        compose.esperar("📅 Hoje tem")
    }
}
