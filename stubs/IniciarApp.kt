// The host's part of a run here, where no Android device can be had: Robolectric stands in for the
// device. NoServidorLocal starts ServidorLocal and points the app's server setting at it before the
// activity starts; IniciarApp starts MainActivity and prints what its screen shows.
// Run: ./build.sh test -Dtest=IniciarApp -Dsurefire.failIfNoSpecifiedTests=false
package com.norrilix.stub

import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ApplicationProvider
import com.norrilix.app.MainActivity
import org.json.JSONObject
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** ServidorLocal on 127.0.0.1 for one run; with [logado], the app starts signed in as "ana". */
class NoServidorLocal(private val logado: Boolean = false, private val ajustar: (JSONObject) -> Unit = {}) : ExternalResource() {
    lateinit var servidor: ServidorLocal

    override fun before() {
        servidor = ServidorLocal().iniciar()
        ajustar(servidor.dados)
        val prefs = ApplicationProvider.getApplicationContext<Context>()
            .getSharedPreferences("palavra_facil", Context.MODE_PRIVATE).edit()
            .putString("servidor", servidor.base)
        if (logado) prefs.putString("token", servidor.abrirSessao("ana"))
        prefs.commit()
    }

    override fun after() = servidor.parar()
}

@RunWith(RobolectricTestRunner::class)
class IniciarApp {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val regras: RuleChain = RuleChain.outerRule(NoServidorLocal()).around(compose)

    @Test
    fun iniciar() {
        compose.waitForIdle()
        println(compose.onRoot(useUnmergedTree = true).printToString(maxDepth = Int.MAX_VALUE))
    }
}
