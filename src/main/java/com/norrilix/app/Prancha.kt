/*
 * Turns a JSON object into an immutable board model and answers lookups on it. The companion's
 * deJson reads each section with optJSON calls, so a missing section becomes an empty list or map,
 * then passes everything to the constructor. A missing required string such as "palavra" or "nome"
 * makes getString throw JSONException, so the whole parse fails. On an instance, corDe and pictoDe
 * read the colour and pictogram maps, and todasPalavras builds the word list once.
 */
package com.norrilix.app

import org.json.JSONArray
import org.json.JSONObject

data class Prancha(
    val nome: String,
    val nucleo: List<List<Celula?>>,
    val pastas: List<Pasta>,
    val pequena: List<Celula>,
    val tamanho: String,
    val travada: Boolean,
    val fotos: List<Foto>,
    val frases: List<FraseMinha>,
    val vozesFamilia: Map<String, String>,
    val vozTipo: String,
    val vozVelocidade: Float,
    val pictos: Map<String, Int>,
    val cores: Map<String, Long>,
    val frasesDia: List<String> = emptyList(),
    val cenas: List<Cena> = emptyList(),
) {
    /**
     * A class missing from cores gets a fixed opaque default colour instead of null.
     */
    fun corDe(classe: String): Long = cores[classe] ?: 0xFFB9A9D9
    /**
     * Returns null when the text has no pictogram id; otherwise the id is passed to urlFigura.
     */
    fun pictoDe(texto: String): String? = pictos[texto]?.let { urlFigura(it) }
    /** Todas as palavras usáveis (núcleo + pastas + frases). */
    val todasPalavras: List<String> by lazy {
        // Order is core grid row by row with empty slots dropped, then folder words, then phrase
        // texts. distinct keeps the first occurrence, and lazy computes the list only once, which
        // is safe because every input is a val.
        val p = nucleo.flatten().filterNotNull().map { it.palavra } +
                pastas.flatMap { it.palavras.map { c -> c.palavra } }
        (p + frases.map { it.texto }).distinct()
    }

    companion object {
        /**
         * A missing "classe" defaults to "social"; a missing "palavra" throws.
         */
        private fun celula(o: JSONObject) = Celula(o.getString("palavra"), o.optString("classe", "social"))
        /**
         * A null array gives an empty list; a!! is only reached when length is above zero, so a is
         * non-null there.
         */
        private fun lista(a: JSONArray?, f: (JSONObject) -> Celula) =
            (0 until (a?.length() ?: 0)).map { f(a!!.getJSONObject(it)) }

        fun deJson(j: JSONObject): Prancha {
            val nuc = j.optJSONArray("nucleo") ?: JSONArray()
            // Rows may differ in length; JSON null slots stay null so grid positions are kept.
            val nucleo = (0 until nuc.length()).map { i ->
                val linha = nuc.getJSONArray(i)
                (0 until linha.length()).map { c ->
                    if (linha.isNull(c)) null else celula(linha.getJSONObject(c))
                }
            }
            val pas = j.optJSONArray("pastas") ?: JSONArray()
            val pastas = (0 until pas.length()).map { i ->
                val po = pas.getJSONObject(i)
                // "chave" and "nome" are required; the emoji defaults to a star.
                Pasta(po.getString("chave"), po.optString("emoji", "⭐"), po.getString("nome"),
                    lista(po.optJSONArray("palavras")) { celula(it) })
            }
            val fts = j.optJSONArray("fotos") ?: JSONArray()
            val fotos = (0 until fts.length()).map { i ->
                val f = fts.getJSONObject(i)
                // "frase" falls back to the label; url and audio_url come from optString, so
                // absent keys become empty strings.
                Foto(f.getString("label"), f.optString("frase", f.getString("label")),
                    f.optString("url"), f.optString("audio_url"))
            }
            val frs = j.optJSONArray("frases") ?: JSONArray()
            val frases = (0 until frs.length()).map { i ->
                val f = frs.getJSONObject(i)
                FraseMinha(f.getString("texto"), f.optString("icone", "⭐"), f.optString("classe", "social"), f.optString("audio_url"))
            }
            // LinkedHashMap keeps the iteration order of the JSON keys.
            val vf = LinkedHashMap<String, String>()
            j.optJSONObject("vozes_familia")?.let { vo ->
                vo.keys().forEach { k -> vf[k] = vo.getString(k) }
            }
            val pictos = LinkedHashMap<String, Int>()
            j.optJSONObject("pictos")?.let { po ->
                po.keys().forEach { k -> if (!po.isNull(k)) pictos[k] = po.getInt(k) }
            }
            val cores = LinkedHashMap<String, Long>()
            j.optJSONObject("cores")?.let { co ->
                co.keys().forEach { k ->
                    val hex = co.getString(k).removePrefix("#")
                    // Example: "#FF8800" becomes "FF8800", which is 0xFF8800; OR with 0xFF000000
                    // gives 0xFFFF8800, so alpha is always forced to FF.
                    cores[k] = (0xFF000000L or hex.toLong(16))
                }
            }
            val voz = j.optJSONObject("voz") ?: JSONObject()
            val usuario = j.optJSONObject("usuario")
            return Prancha(
                nome = usuario?.optString("nome") ?: "",
                nucleo = nucleo,
                pastas = pastas,
                pequena = lista(j.optJSONArray("pequena")) { celula(it) },
                tamanho = j.optString("tamanho", "completa"),
                travada = j.optBoolean("travada", false),
                fotos = fotos,
                frases = frases,
                vozesFamilia = vf,
                vozTipo = voz.optString("tipo", "auto"),
                vozVelocidade = voz.optDouble("vel", 0.0).toFloat(),
                pictos = pictos,
                cores = cores,
                frasesDia = (0 until (j.optJSONArray("frases_dia")?.length() ?: 0)).map { j.getJSONArray("frases_dia").getString(it) },
                cenas = (0 until (j.optJSONArray("cenas")?.length() ?: 0)).map { i ->
                    val c = j.getJSONArray("cenas").getJSONObject(i)
                    // A scene without "areas" gets no areas; each area needs x, y, w, h and texto,
                    // and the numbers are narrowed to Float.
                    val arr = c.optJSONArray("areas") ?: JSONArray()
                    Cena(c.getString("nome"), c.getString("url"),
                        (0 until arr.length()).map { k ->
                            val a = arr.getJSONObject(k)
                            AreaCena(a.getDouble("x").toFloat(), a.getDouble("y").toFloat(),
                                a.getDouble("w").toFloat(), a.getDouble("h").toFloat(), a.getString("texto"))
                        })
                },
            )
        }
    }
}
