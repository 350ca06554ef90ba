package com.norrilix.app

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * Variante com [span], indexada pela MESMA lista usada no `items(...)`.
 */
internal class GridSpanOfItem<T>(
    private val span: (LazyGridItemSpanScope, T?) -> GridItemSpan,
    private val items: List<T?>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The span scope is passed through so span can read the grid's line span; index must be valid.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
