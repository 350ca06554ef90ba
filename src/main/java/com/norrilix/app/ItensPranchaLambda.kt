package com.norrilix.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

// Lambda de MainActivity com as capturas guardadas como propriedades; o invoke() delega ao corpo do lambda.
internal class ItensPranchaLambda(private val prancha: Prancha, private val tablet: Boolean, private val fala: Fala, private val servidor: Servidor, private val lista: SnapshotStateList<Pair<String, String>>, private val estado: MutableState<String>, private val estado2: MutableState<String>) : (LazyListScope) -> Unit { override operator fun invoke(it: LazyListScope) = itensPrancha(prancha, tablet, fala, servidor, lista, estado, estado2, it) }
