package com.norrilix.app

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier

// Cartões das palavras de uma pasta.
class TelaPranchaItemsConteudo(private val items: List<Celula>, private val prancha: Prancha, private val fala: Fala, private val servidor: Servidor, private val frase: SnapshotStateList<Pair<String, String?>>, private val pasta: MutableState<String>, private val ultima: MutableState<String>) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
          // index comes from the grid and must be within items, or this throws.
          val celula = items[index]
          
          // Only fala, prancha, servidor and the cell are checked. frase, pasta and ultima are
          // handed to the action without being compared, so swapping them alone keeps the old
          // action.
          // Recria a ação do cartão só quando algo de que ela depende mudou
          val acao = remember(fala, prancha, servidor, celula) { CelulaAoTocar(celula, fala, prancha, frase, servidor, pasta, ultima) }
          
          // The word is used both as the label and to look up its picture.
          Cartao(celula.palavra, prancha.pictoDe(celula.palavra), prancha.corDe(celula.classe), Modifier.aspectRatio(0.95F), false, false, false, null, acao)
    }
}
