/*
 * Turns a key function over JSON items into an index-based one by looking up items[i].
 */
package com.norrilix.app

import org.json.JSONObject

class ComerTelaItemChave(
    private val key: (JSONObject) -> Any,
    private val items: List<JSONObject>,
) : (Int) -> Any {
    override fun invoke(i: Int) = key(items[i])
}
