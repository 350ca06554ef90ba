/*
 * Checks Servidor against a MockWebServer whose address is written into the app's preferences
 * before each Servidor is built. Each test queues canned responses in the order Servidor is
 * expected to ask for them. It then uses the recorded request count and paths to prove which calls
 * reached the network and which were held, queued or dropped.
 */
package com.norrilix.app

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules of Servidor's queues and answers, against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class ServidorTest {
    private val web = MockWebServer()
    private lateinit var servidor: Servidor

    @Before
    fun ligar() {
        web.start()
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        // MockWebServer's url("") ends in a slash, which is trimmed so that paths such as
        // /api/v1/a can be appended directly. commit() finishes the write before Servidor is
        // created on the next line.
        ctx.getSharedPreferences("palavra_facil", Context.MODE_PRIVATE).edit()
            .putString("servidor", web.url("").toString().trimEnd('/')).commit()
        servidor = Servidor(ctx)
    }

    @After
    fun desligar() = web.shutdown()

    @Test
    fun umErroDoServidorGuardaOEnvioEUm4xxNao() = runBlocking {
        web.enqueue(MockResponse().setResponseCode(500))
        web.enqueue(MockResponse().setResponseCode(400).setBody("""{"erro":"inválido"}"""))
        // The 500 is expected to give null and, as the later resends show, to keep this body
        // queued. The 400 that follows returns its error body instead and is never resent.
        assertNull(servidor.enviar("/api/v1/a", JSONObject().put("n", 1)))
        assertEquals("inválido", servidor.enviar("/api/v1/b", JSONObject().put("n", 2))?.getString("erro"))
        // O primeiro que falha para a fila, para manter a ordem.
        web.enqueue(MockResponse().setResponseCode(503))
        servidor.enviarPendentes()
        web.enqueue(MockResponse().setBody("{}"))
        servidor.enviarPendentes()
        // Expected sequence: a gets 500, b gets 400, a is resent and gets 503, then a is resent
        // again and succeeds. After its 400, b never appears again.
        val caminhos = (1..web.requestCount).map { web.takeRequest().path }
        assertEquals(listOf("/api/v1/a", "/api/v1/b", "/api/v1/a", "/api/v1/a"), caminhos)
        web.enqueue(MockResponse().setBody("{}"))
        servidor.enviarPendentes()
        // The queue is empty now, so this call is expected to send nothing and leave the last
        // queued response unused.
        assertEquals(4, web.requestCount)
    }

    @Test
    fun entrarGuardaOTokenEOUsoSoSobeLogado() = runBlocking {
        servidor.registrarUso("água", "frase")
        // Before entrar there is no token, so usage events are expected to stay on the device and
        // no request is made.
        servidor.enviarUso()
        assertEquals(0, web.requestCount)
        web.enqueue(MockResponse().setBody("""{"ok":true,"token":"t1"}"""))
        assertNull(servidor.entrar("ana", "1234"))
        web.enqueue(MockResponse().setBody("{}"))
        servidor.enviarUso()
        // The first recorded request is the login and the second is the usage upload.
        web.takeRequest()
        val uso = web.takeRequest()
        assertEquals("Bearer t1", uso.getHeader("Authorization"))
        assertEquals("água", JSONObject(uso.body.readUtf8()).getJSONArray("eventos").getJSONObject(0).getString("texto"))
        // An HTML error body is expected to give the generic sign-in message rather than a parse
        // failure.
        web.enqueue(MockResponse().setResponseCode(502).setBody("<html>Bad Gateway</html>"))
        assertEquals("Não consegui entrar.", servidor.entrar("ana", "1234"))
        web.shutdown()
        // With the server stopped, entrar is expected to return the offline message instead of
        // throwing.
        assertEquals("Sem internet. Para entrar a primeira vez, precisa de conexão.", servidor.entrar("ana", "1234"))
    }

    @Test
    fun sairApagaOQueOAlunoDeixouNoAparelho() = runBlocking {
        web.enqueue(MockResponse().setBody("""{"ok":true,"token":"t1"}"""))
        servidor.entrar("ana", "1234")
        web.enqueue(MockResponse().setBody("""{"n":1}"""))
        servidor.buscar("avds", "/api/v1/avds")
        web.enqueue(MockResponse().setResponseCode(500))
        servidor.enviar("/api/v1/a", JSONObject().put("n", 1))
        servidor.registrarUso("água", "frase")
        web.enqueue(MockResponse().setBody("{}"))
        servidor.sair()
        assertNull(servidor.guardado("avds"))
        web.enqueue(MockResponse().setBody("""{"ok":true,"token":"t2"}"""))
        servidor.entrar("bia", "1234")
        servidor.enviarPendentes()
        servidor.enviarUso()
        // Five requests are counted: the login, buscar, the failed enviar, the logout inside sair
        // and the second login. enviarPendentes and enviarUso add none, so sair is expected to
        // have emptied both the pending queue and the usage events.
        assertEquals(5, web.requestCount)
    }

    @Test
    fun pranchaSoSubstituiAGuardadaComJsonValido() = runBlocking {
        web.enqueue(MockResponse().setBody("""{"usuario":{"nome":"Ana"},"cores":{"acao":"#2EAD4B"},"pastas":[{"chave":"c","nome":"Comida"}]}"""))
        val p = servidor.atualizarPrancha()
        assertEquals(0xFF2EAD4B, p?.corDe("acao"))
        // A key absent from cores is expected to fall back to a fixed default colour.
        assertEquals(0xFFB9A9D9, p?.corDe("outra"))
        // A pasta with no palavras field is expected to give an empty list, not null.
        assertEquals(emptyList<Celula>(), p?.pastas?.single()?.palavras)
        web.enqueue(MockResponse().setBody("não é json"))
        // A body that is not JSON may throw. Either way, the board saved by the first call must
        // remain.
        try { servidor.atualizarPrancha() } catch (_: Exception) {}
        assertEquals("Ana", servidor.pranchaGuardada()?.nome)
        web.enqueue(MockResponse().setResponseCode(401))
        // A 401 must surface as SemAcesso, and the saved board must again be kept.
        try { servidor.atualizarPrancha(); throw AssertionError("sem SemAcesso") } catch (_: SemAcesso) {}
        assertNotNull(servidor.pranchaGuardada())
    }
}
