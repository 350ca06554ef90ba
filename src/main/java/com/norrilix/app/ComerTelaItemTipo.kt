/*
 * Maps a grid index to a content type by applying contentType to items[i].
 */
package com.norrilix.app

import org.json.JSONObject

class ComerTelaItemTipo(
    private val contentType: (JSONObject) -> Any,
    private val items: List<JSONObject>,
) : (Int) -> Any {
    override fun invoke(i: Int) = contentType(items[i])
}
