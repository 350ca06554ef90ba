package com.norrilix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope

// Lambda de MainActivity com as capturas guardadas como propriedades; o invoke() delega ao corpo do lambda.
internal class FalarFraseLambda(private val fala: Fala, private val modo: MutableState<String>, private val lista: SnapshotStateList<Pair<String, String?>>, private val servidor: Servidor, private val escopo: CoroutineScope, private val espontanea: MutableState<String>) : () -> Unit { override operator fun invoke() = falarFrase(lista, fala, servidor, escopo, espontanea) }
