package com.norrilix.app

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier

@Suppress("UNCHECKED_CAST")
class TelaPranchaItemsConteudo(private val items: List<Celula>, private val prancha: Prancha, private val fala: Fala, private val servidor: Servidor, private val frase: SnapshotStateList<String>, private val pasta: MutableState<Pasta?>, private val ultima: MutableState<String?>) : Function4<LazyGridItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyGridItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C464@19670L22:LazyGridDsl.kt#7791vq")
        var dirty = changed
        // When the caller sent no change info for scope (bits 0b110 clear), it is compared here
        // instead.
        if ((changed and 0b110) == 0b0) {
          dirty = changed or (if (composer.changed(scope)) 0b100 else 0b10)
        }
        if ((changed and 0b110000) == 0b0) {
          dirty = (dirty or if (composer.changed(index)) 0b100000 else 0b10000)
        }
        // The body is skipped only when neither scope nor index changed and the composer allows
        // skipping.
        if ((dirty and 0b10010011) != 0b10010010 || !composer.skipping) {
          if (isTraceInProgress()) {
            traceEventStart(699646206, dirty, -1, "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:464)")
          }
          
          // index comes from the grid and must be within items, or this throws.
          val celula = items[index]
          
          // Each startReplaceGroup must be closed by its endReplaceGroup in reverse order, or the
          // composition groups go out of step.
          composer.startReplaceGroup(-1774183568)
          
          val nome = celula.palavra
          
          // The word is used both as the label and to look up its picture.
          val desenho = prancha.pictoDe(celula.palavra)
          
          val cor = prancha.corDe(celula.classe)
          
          val modificador = Modifier.aspectRatio(0.95F)
          
          composer.startReplaceGroup(-1027060325)
          
          // Only fala, prancha, servidor and the cell are checked. frase, pasta and ultima are
          // handed to the action without being compared, so swapping them alone keeps the old
          // action.
          val invalid = composer.changedInstance(fala)
          
          val invalid1 = composer.changedInstance(prancha)
          
          val invalid2 = composer.changedInstance(servidor)
          val invalidChanged = invalid or invalid1 or invalid2
          
          val invalid3 = composer.changed(celula)
          val invalidChanged1 = invalidChanged or invalid3
          
          var rememberedValue = composer.rememberedValue()
          
          // Recria a ação do cartão só quando algo de que ela depende mudou
          if (invalidChanged1 || rememberedValue === Composer.Empty) {
            rememberedValue = TelaPranchaCartaoAcao(celula, fala, prancha, frase, servidor, pasta, ultima)
            composer.updateRememberedValue(rememberedValue)
          }
          
          composer.endReplaceGroup()
          
          val acao = rememberedValue as Function0<Unit>
          
          Cartao(nome, desenho, cor, modificador, false, false, false, null, acao, composer, 3072, 240)
          composer.endReplaceGroup()
          
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          composer.skipToGroupEnd()
        }
    }
}
