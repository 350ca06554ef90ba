/*
 * Drives the AVD and therapy screens through MainActivity against a NoServidorLocal, whose stored
 * data some tests edit before tapping into a screen. Each test taps visible text with tocar, waits
 * with esperar, and then checks the bodies the app posted, read through posts, and what the speech
 * engine was asked to say, read through falado. The rule chain starts the server before the
 * activity is launched and tears it down after the activity has finished.
 */
package com.norrilix.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.norrilix.stub.NoServidorLocal
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AvdsTerapiaTest {
    // Uma estrela antes da meta: concluir uma atividade chega ao prêmio.
    private val local = NoServidorLocal(logado = true) {
        // The lambda edits the server's data: it sets the current star count in the child's AVD
        // stars object.
        it.getJSONObject("contas").getJSONObject("ana").getJSONObject("avds").getJSONObject("estrelas").put("atual", 9)
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * outerRule(local).around(compose) makes the server rule wrap the activity rule, so the app
     * can reach the server from its first frame.
     */
    @get:Rule
    val regras: RuleChain = RuleChain.outerRule(local).around(compose)

    @Test
    fun atividadeDaAvdCorrePassoAPassoEConclui() {
        // Completes the speech engine's init, so later checks on falado see everything the app
        // spoke.
        ligarFala()
        compose.tocar("AVDs")
        compose.esperar("⭐ 9 de 10 → 🎁 Passeio no parque")
        compose.esperar("🎓 Lavar as mãos")
        compose.esperar("🌅 Manhã · 1 de 2")
        compose.tocar("Escovar os dentes")
        compose.esperar("Passo 1 de 3")
        // Step 1 is finished alone, which the final assertion expects to be recorded as
        // "independente".
        compose.tocar("🙌 Sozinho")
        // This option is tapped on step 2, before its help button, so the choice is stored under
        // index 1.
        compose.tocar("Pasta de menta")
        compose.tocar("🗣️ Ajuda verbal")
        // The third step is timed, and its countdown label is expected to show 10 seconds.
        compose.esperar("⏱️ 10 s")
        // This is the last step, so this tap records "fisica" and submits the activity, which
        // reaches the prize goal.
        compose.tocar("🤝 Ajuda física")
        compose.esperar("🏆 Chegou à meta! Prêmio: Passeio no parque")
        compose.esperar("🏆 Chegou! Peça o seu prêmio.")
        compose.esperar("🌅 Manhã · 2 de 2")
        // last() takes the most recent conclusion post, in case more than one was sent.
        val passos = local.posts("/api/v1/avd/concluir").last().getJSONArray("passos")
        assertEquals(listOf("independente", "verbal", "fisica"), (0 until 3).map { passos.getJSONObject(it).getString("ajuda") })
        assertEquals("Pasta de menta", passos.getJSONObject(1).getString("escolha"))
        // The last thing spoken is expected to be the third step's text, which was read aloud when
        // that step appeared.
        assertEquals("Escove por dez segundos", falado()[falado().size - 1])
    }

    @Test
    fun diplomaGanhoSozinhoAbreOPdf() {
        // Encadeamento um passo antes do fim: feita toda sozinha, a atividade ganha o diploma 2.
        local.servidor.dados.getJSONObject("contas").getJSONObject("ana").getJSONObject("avds")
            .getJSONObject("config").getJSONObject("Escovar os dentes").put("encadeamento", 2)
        compose.tocar("AVDs")
        compose.tocar("Escovar os dentes")
        // Three taps carry the activity through all three steps and conclude it.
        repeat(3) { compose.tocar("🙌 Sozinho") }
        compose.esperar("🎓 Lavar as mãos · Escovar os dentes")
        // The diploma is expected to open through an activity started with the server's PDF URL as
        // its data.
        val url = shadowOf(compose.activity).nextStartedActivity.data.toString()
        assertEquals("${local.servidor.base}/api/v1/diploma/2.pdf", url)
        // Reads the first four bytes from that URL and expects them to be the PDF header.
        assertEquals("%PDF", URL(url).readBytes().decodeToString(0, 4))
    }

    @Test
    fun minhasEscolhasLeCadaPerguntaEAvanca() {
        // Uma opção sem "q" própria mostra o emoji.
        local.servidor.dados.getJSONObject("contas").getJSONObject("ana").getJSONObject("avds").getJSONArray("escolhas")
            .getJSONObject(0).getJSONArray("opts").getJSONObject(1).remove("q")
        ligarFala()
        compose.tocar("AVDs")
        compose.tocar("🃏 Minhas Escolhas")
        compose.esperar("O que você quer vestir?")
        compose.esperar("🧥")
        // The question is expected to be read aloud as soon as it is shown.
        assertEquals("O que você quer vestir?", falado().last())
        compose.tocar("Casaco")
        assertEquals("Eu quero o casaco", falado().last())
        compose.tocar("Próxima ➡️")
        compose.esperar("O que você quer comer?")
        assertEquals("O que você quer comer?", falado().last())
    }

    @Test
    fun minhasEscolhasSemCartoesVoltaNaHora() {
        // With the whole choices key removed, the screen is expected to return straight away to
        // the page that shows "Vamos Fazer".
        local.servidor.dados.getJSONObject("contas").getJSONObject("ana").getJSONObject("avds").remove("escolhas")
        compose.tocar("AVDs")
        compose.tocar("🃏 Minhas Escolhas")
        compose.esperar("✅ Vamos Fazer")
    }

    @Test
    fun terapiaAgrupaPorCategoriaEConcluiNoPrograma() {
        compose.tocar("Terapia")
        compose.tocar("Musicoterapia")
        // A program with no chosen activities is expected to show this message.
        compose.esperar("O terapeuta ainda não escolheu atividades aqui.")
        compose.tocar("←")
        compose.tocar("Fonoaudiologia")
        compose.esperar("🌬️ Sopro")
        compose.esperar("⭐ Outras")
        compose.tocar("Soprar a vela")
        compose.tocar("🙌 Sozinho")
        compose.tocar("🗣️ Ajuda verbal")
        compose.esperar("🎉 Você conseguiu: Soprar a vela!")
        // Index 1 is the second step, which was done with verbal help.
        assertEquals("verbal", local.posts("/api/v1/programa/fono/concluir").last().getJSONArray("passos").getJSONObject(1).getString("ajuda"))
    }

    @Test
    fun programasToEPsicoAbremAvdsEEmocoes() {
        compose.tocar("Terapia")
        compose.tocar("Terapia Ocupacional")
        compose.tocar("Abrir as AVDs")
        compose.esperar("🧼 AVDs")
        compose.tocar("←")
        compose.tocar("Terapia")
        compose.tocar("Psicologia")
        compose.tocar("Abrir as Emoções")
        compose.esperar("💛 Emoções")
    }

    @Test
    fun semRedeMostraPreparandoOuACopiaGuardada() {
        compose.tocar("AVDs")
        compose.esperar("✅ Vamos Fazer")
        compose.tocar("←")
        // Once the server is stopped, Terapia, which was never loaded, is expected to show its
        // preparing text, while AVDs, which loaded earlier, is expected to show its saved copy.
        local.servidor.parar()
        compose.tocar("Terapia")
        compose.esperar("Preparando a terapia…", substring = true)
        compose.tocar("←")
        compose.tocar("AVDs")
        compose.esperar("✅ Vamos Fazer")
    }
}
