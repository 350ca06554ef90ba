/*
 * Turns a span function over JSON items into the index-based form a lazy grid takes, passing the
 * scope through with items[i].
 */
package com.norrilix.app

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import org.json.JSONObject

class ComerTelaItemSpan(
    private val span: (LazyGridItemSpanScope, JSONObject) -> GridItemSpan,
    private val items: List<JSONObject>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, i: Int) = span(scope, items[i])
}
