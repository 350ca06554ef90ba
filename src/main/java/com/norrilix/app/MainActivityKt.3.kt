package com.norrilix.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Voltar: fora do início, retorna ao início; já no início, abre o painel
// do cuidador, se a prancha não estiver travada.
private fun acaoVoltarInicio(prancha: Prancha, modo: MutableState<String>, painel: MutableState<Boolean>) {
    // From any other mode one press returns to the start; the panel needs a press already at the
    // start.
    if (modo.value != "inicio") {
        modo.value = "inicio"
    } else if (!prancha.travada) {
        painel.value = true
    }
}

// Leitura e escrita dos estados da tela da prancha.
private fun readPrancha(state: MutableState<Prancha>) = state.value

internal fun readModo(state: MutableState<String>) = state.value

private fun readBusca(state: MutableState<String>) = state.value

private fun readEspontanea(state: MutableState<String>) = state.value

private fun readMensagem(state: MutableState<String>) = state.value

private fun readDialogoAberto(state: MutableState<Boolean>) = state.value

private fun writeDialogoAberto(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readPainelAberto(state: MutableState<Boolean>) = state.value

private fun writePainelAberto(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

// Toca uma palavra/frase: fala, acumula no teclado e registra uso.
internal fun tocar(
    fala: Fala,
    prancha: Prancha,
    contexto: SnapshotStateList<Pair<String, String>>,
    servidor: Servidor,
    modo: MutableState<String>,
    espontanea: MutableState<String>,
    texto: String,
    secao: String,
    // Voz a usar; sem ela, vale a voz da família registrada para a palavra.
    vozTour: String? = null
) {
    // An explicit vozTour wins; otherwise the voice is looked up by trimmed, lowercased text, so
    // "Água " and "água" share one family voice.
    fala.falar(texto, vozTour ?: prancha.vozesFamilia[texto.trim().lowercase()])
    // Only in keyboard mode does the tapped word, with its pictogram, join the sentence bar.
    if (readModo(modo) == "teclado") contexto.add(texto to prancha.pictoDe(texto))
    servidor.registrarUso(texto, secao)
    writeFrase(espontanea, texto)
}

private fun marcarEspontanea(
    servidor: Servidor,
    scope: CoroutineScope,
    espontanea: MutableState<String>,
    mensagem: MutableState<String>
) {
    // With nothing recorded to mark, only a hint is shown and no usage is registered or sent.
    if (readEspontanea(espontanea).isBlank()) {
        writeMensagem(mensagem, "🌟 Toque logo depois que a criança falar sozinha")
        return
    }
    servidor.registrarUso(readEspontanea(espontanea), "espontanea")
    writeMensagem(mensagem, "🌟 Anotado: falou sozinho “" + readEspontanea(espontanea) + "”")
    // Cleared after recording, so a second tap does not count the same utterance again.
    writeFrase(espontanea, "")
    scope.launch { servidor.enviarUso() }
}

private fun falarFrase(
    contexto: SnapshotStateList<Pair<String, String>>,
    fala: Fala,
    servidor: Servidor,
    scope: CoroutineScope,
    espontanea: MutableState<String>
) {
    // An empty bar speaks and records nothing.
    if (contexto.isEmpty()) return
    // Only the words are joined, not the pictograms: [("eu", …), ("quero", …)] becomes "eu quero".
    val frase = contexto.joinToString(" ") { it.first }
    writeFrase(espontanea, frase)
    fala.falar(frase)
    servidor.registrarUso(frase, "barra")
    scope.launch { servidor.enviarUso() }
}

// Fala a frase montada no teclado ou repete a última palavra tocada.
private fun acaoFalar(
    fala: Fala,
    modo: MutableState<String>,
    contexto: SnapshotStateList<Pair<String, String>>,
    servidor: Servidor,
    scope: CoroutineScope,
    espontanea: MutableState<String>
) {
    // Outside keyboard mode this only repeats the last tapped text, and does nothing while it is
    // blank.
    if (readModo(modo) == "teclado") falarFrase(contexto, fala, servidor, scope, espontanea)
    else if (readEspontanea(espontanea).isNotBlank()) fala.falar(readEspontanea(espontanea))
}

private fun LazyListScope.montarFrasesDia(
    prancha: Prancha,
    mostrarEdicao: Boolean,
    fala: Fala,
    servidor: Servidor,
    contexto: SnapshotStateList<Pair<String, String>>,
    modo: MutableState<String>,
    espontanea: MutableState<String>
) {
    item { frasesDiaCabecalho(mostrarEdicao) }
    items(prancha.frasesDia.size) { idx ->
        frasesDiaItem(prancha.frasesDia, idx, mostrarEdicao, fala, prancha, servidor, contexto, modo, espontanea)
    }
}

private fun LazyListScope.montarPastas(
    mostrarEdicao: Boolean,
    prancha: Prancha,
    caminho: MutableState<List<Int>>
) {
    // Cabeçalho, ações de edição (só com edição ativa), pastas, cenas (se houver) e rodapé.
    item { pastasCabecalho(prancha, caminho) }
    if (mostrarEdicao) item { pastasAcoes(prancha, caminho) }
    items(prancha.pastas.size) { i ->
        pastaItem(prancha.pastas, prancha, caminho, i)
    }
    if (prancha.cenas.isNotEmpty()) item { cenasCabecalho(prancha, caminho) }
    item { rodapePrancha(prancha, caminho) }
}
