package com.norrilix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

// Lambda de TelaPrancha com as capturas guardadas como propriedades; o invoke() toca a palavra como "frase".
internal class FraseTocarLambda(private val palavra: String, private val fala: Fala, private val prancha: Prancha, private val frase: SnapshotStateList<Pair<String, String?>>, private val servidor: Servidor, private val pasta: MutableState<String>, private val ultima: MutableState<String>) : () -> Unit { override operator fun invoke() = tocar(fala, prancha, frase, servidor, pasta, ultima, palavra, "frase") }
