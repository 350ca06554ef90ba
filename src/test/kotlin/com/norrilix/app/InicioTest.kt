/*
 * Covers login and the start page, the update prompt, and syncing after a failed send. Each class
 * chains NoServidorLocal around the activity rule. InicioTest starts logged out and types the
 * credentials in through its entrar helper. SincronizacaoTest stops the server so that a send
 * fails, starts a new server on the same port, and runs sincronizar until three requests have
 * arrived there.
 */
package com.norrilix.app

import android.view.WindowManager
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.Lifecycle
import com.norrilix.stub.NoServidorLocal
import com.norrilix.stub.ServidorLocal
import java.net.URI
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
class InicioTest {
    /**
     * Starts logged out, so the login form is the first screen.
     */
    private val local = NoServidorLocal()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val regras: RuleChain = RuleChain.outerRule(local).around(compose)

    /**
     * Fills in both fields and taps Entrar, which waits for the button and for the app to go idle.
     */
    private fun entrar(usuario: String, senha: String) {
        compose.onNodeWithText("Usuário").performTextInput(usuario)
        compose.onNodeWithText("Senha").performTextInput(senha)
        compose.tocar("Entrar")
    }

    @Test
    fun iniciaNoLoginComATelaAcesaELiberaAFalaNoFim() {
        compose.onNodeWithText("Entrar").assertIsNotEnabled()
        compose.onNodeWithText("Usuário").performTextInput("ana")
        compose.onNodeWithText("Entrar").assertIsNotEnabled()
        compose.onNodeWithText("Senha").performTextInput("1234")
        // Entrar becomes enabled only once both the user field and the password field have text.
        compose.onNodeWithText("Entrar").assertIsEnabled()
        val flags = compose.activity.window.attributes.flags
        // A bitwise AND checks that the keep-screen-on flag is set on the window.
        assertTrue(flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        // The speech engine is captured before the activity is destroyed, and the destruction is
        // expected to shut it down.
        compose.activityRule.scenario.moveToState(Lifecycle.State.DESTROYED)
        assertTrue(shadowOf(tts).isShutdown)
    }

    @Test
    fun entrarMostraOInicioEASaudacaoComONomeDaPrancha() {
        entrar("ana", "1234")
        for (t in listOf("Falar", "AVDs", "Hora de Comer", "Emoções", "Terapia")) compose.esperar(t)
        compose.onNodeWithText("Olá! 👋").assertExists()
        compose.tocar("Falar")
        compose.esperar("Comida")
        // A two-second long press on the first house icon is expected to return to the start page,
        // which then greets the child by name.
        compose.onAllNodesWithText("🏠")[0].performTouchInput { longClick(durationMillis = 2000) }
        compose.esperar("Olá, Ana! 👋")
    }

    @Test
    fun senhaErradaMostraOErroDoServidor() {
        entrar("ana", "errada")
        compose.esperar("Usuário ou senha errados.")
    }

    @Test
    fun semAcessoVoltaAoLogin() {
        entrar("ana", "1234")
        compose.esperar("O que vamos fazer?")
        // Clearing the sessions invalidates the token on the server, so the next request is
        // expected to send the app back to login and clear its token.
        local.servidor.sessoes.clear()
        compose.tocar("AVDs")
        compose.esperar("Entre com a conta da criança")
        assertNull(compose.activity.fala.servidor.token)
    }
}

@RunWith(RobolectricTestRunner::class)
class AtualizacaoTest {
    /**
     * The server's data gets a version entry, which the app is expected to offer as an update that
     * "Depois" dismisses.
     */
    private val local = NoServidorLocal { it.put("versao", JSONObject().put("versionCode", 6).put("url", "https://loja.example/app.apk")) }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val regras: RuleChain = RuleChain.outerRule(local).around(compose)

    @Test
    fun ofereceAVersaoNovaEDepoisFecha() {
        compose.esperar("Atualizar")
        compose.tocar("Depois")
        compose.onNodeWithText("Atualizar").assertDoesNotExist()
    }
}

@RunWith(RobolectricTestRunner::class)
class SincronizacaoTest {
    private val local = NoServidorLocal(logado = true)
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val regras: RuleChain = RuleChain.outerRule(local).around(compose)

    @Test
    fun depoisDeUmEnvioQueFalhouASincronizacaoEnviaOPendenteEOUso() {
        compose.waitForIdle()
        val bateria = compose.activity.getSystemService(android.content.Context.BATTERY_SERVICE) as android.os.BatteryManager
        // Sets a battery level on the device so that it is available to whatever reads it during
        // the run.
        shadowOf(bateria).setIntProperty(android.os.BatteryManager.BATTERY_PROPERTY_CAPACITY, 80)
        val servidor = compose.activity.fala.servidor
        val porta = URI(local.servidor.base).port
        local.servidor.parar()
        // With the server stopped, enviar is expected to return null; the test then expects this
        // body to be sent later, during sync.
        runBlocking { assertNull(servidor.enviar("/api/v1/emocoes/jogo", JSONObject().put("respostas", "[]"))) }
        servidor.registrarUso("água", "frase")
        // The new server listens on the old port, so the app's base URL still reaches it. The
        // copied sessions keep the token valid.
        val novo = ServidorLocal(porta = porta).iniciar()
        novo.sessoes.putAll(local.servidor.sessoes)
        try {
            runBlocking {
                withTimeout(10_000) {
                // sincronizar is launched and then cancelled once three requests have arrived, and
                // withTimeout limits the whole wait to ten seconds.
                val sync = launch { sincronizar(compose.activity, servidor) }
                while (novo.recebidos.size < 3) kotlinx.coroutines.delay(50)
                sync.cancel()
                }
            }
            // Expected order of requests: the device report, then the pending emotions body, then
            // the usage events.
            assertEquals(listOf("/api/v1/aparelho", "/api/v1/emocoes/jogo", "/api/v1/uso"), novo.recebidos.map { it.getString("caminho") })
            assertEquals("água", novo.recebidos[2].getJSONObject("corpo").getJSONArray("eventos").getJSONObject(0).getString("texto"))
        } finally {
            novo.parar()
        }
    }
}
