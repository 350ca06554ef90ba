package com.norrilix.app

import android.content.Context
import android.os.Build
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Conexão com o servidor pela /api/v1/. Cada resposta válida é salva
 * no aparelho, e os eventos de uso ficam numa fila que sobe para o
 * servidor quando enviarUso é chamado.
 */
class Servidor(private val ctx: Context) {

    private val prefs = ctx.getSharedPreferences("palavra_facil", Context.MODE_PRIVATE)
    /** Endereço do servidor: o do build, ou o guardado em "servidor" nas preferências. */
    internal val base = prefs.getString("servidor", null) ?: BuildConfig.SERVIDOR
    internal val json = "application/json; charset=utf-8".toMediaType()
    private val arquivoPrancha = File(ctx.filesDir, "prancha.json")
    private val arquivoFila = File(ctx.filesDir, "fila_uso.json")
    private val trava = Any()

    /** Token do login, guardado no aparelho. */
    var token: String?
        get() = prefs.getString("token", null)
        /**
         * apply() writes to disk in the background, but the getter sees the new value at once.
         */
        private set(v) { prefs.edit().putString("token", v).apply() }
    val logado get() = token != null

    /** Anexa o token em todo pedido ao servidor. */
    internal val cliente: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val pedido = chain.request()
            val atual = token
            // The token is added only to requests whose URL starts with base. Other hosts never
            // receive it.
            if (atual != null && pedido.url.toString().startsWith(base)) {
                chain.proceed(
                    pedido.newBuilder()
                        .header("Authorization", "Bearer $atual").build()
                )
            } else chain.proceed(pedido)
        }
        .build()

    /** Entra com usuário e senha. null = ok; texto = o que o servidor/rede respondeu para mostrar ao aluno. */
    suspend fun entrar(usuario: String, senha: String): String? = withContext(Dispatchers.IO) {
        val corpo = JSONObject()
            .put("usuario", usuario).put("senha", senha)
            .put("aparelho", (Build.MANUFACTURER + " " + Build.MODEL).take(60))
        try {
            cliente.newCall(
                Request.Builder().url("$base/api/v1/login")
                    .post(corpo.toString().toRequestBody(json)).build()
            ).execute().use { resp ->
                val r = JSONObject(resp.body?.string() ?: "{}")
                if (resp.isSuccessful && r.optBoolean("ok")) {
                    token = r.getString("token")
                    null
                } else r.optString("erro", "Não consegui entrar.")
            }
        } catch (e: IOException) {
            "Sem internet. Para entrar a primeira vez, precisa de conexão."
        } catch (e: JSONException) { "Não consegui entrar." }
    }

    suspend fun sair(): Boolean = withContext(Dispatchers.IO) {
        try {
            cliente.newCall(
                Request.Builder().url("$base/api/v1/logout")
                    .post("{}".toRequestBody(json)).build()
            ).execute().close()
        } catch (e: IOException) { /* sem rede: o token some do mesmo jeito */ }
        // The token is cleared whether or not the logout request succeeded, and so is what this
        // student left on the device. The result is that of deleting the saved prancha, which is
        // false when there was no file.
        token = null
        synchronized(trava) { arquivoFila.delete(); arquivoPendentes.delete() }
        ctx.filesDir.listFiles { f -> f.name.startsWith("area_") }?.forEach { it.delete() }
        arquivoPrancha.delete()
    }

    // --- prancha ---

    fun pranchaGuardada(): Prancha? = try {
        if (arquivoPrancha.exists()) Prancha.deJson(JSONObject(arquivoPrancha.readText())) else null
    } catch (e: Exception) { null }

    suspend fun atualizarPrancha(): Prancha? = withContext(Dispatchers.IO) {
        try {
            cliente.newCall(Request.Builder().url("$base/api/v1/prancha").build())
                .execute().use { resp ->
                    if (resp.code == 401) throw SemAcesso()
                    if (!resp.isSuccessful) return@withContext null
                    val bruto = resp.body?.string() ?: return@withContext null
                    // Parsing before writing means a body that is not valid JSON never replaces
                    // the saved prancha.
                    val prancha = Prancha.deJson(JSONObject(bruto))
                    arquivoPrancha.writeText(bruto)
                    prancha
                }
        } catch (e: IOException) { null }   // sem rede: null
        catch (e: JSONException) { null }
    }

    // --- uso ---

    /** Guarda um evento de uso na fila do aparelho. */
    fun registrarUso(texto: String, fonte: String) {
        synchronized(trava) {
            val fila = lerFila()
            fila.put(
                JSONObject().put("texto", texto).put("fonte", fonte)
                    .put("t", System.currentTimeMillis())
            )
            // trava de tamanho: fica só com os últimos 500
            val aparada = if (fila.length() > 500) JSONArray().also { nova ->
                for (i in (fila.length() - 500) until fila.length()) nova.put(fila[i])
            } else fila
            arquivoFila.writeText(aparada.toString())
        }
    }

    /** Sobe a fila de uso para o servidor, se houver eventos e o aluno estiver logado. */
    suspend fun enviarUso(): Unit = withContext(Dispatchers.IO) {
        // The network call runs outside the lock, so registrarUso is not blocked while uploading.
        val fila = synchronized(trava) { lerFila() }
        // When logged out, the queue is left untouched for a later call.
        if (fila.length() == 0 || !logado) return@withContext
        val corpo = JSONObject().put("eventos", fila).toString().toRequestBody(json)
        try {
            cliente.newCall(
                Request.Builder().url("$base/api/v1/uso").post(corpo).build()
            ).execute().use { resp ->
                if (resp.isSuccessful) synchronized(trava) {
                    // o que entrou na fila durante o envio fica
                    val atual = lerFila()
                    val resto = JSONArray()
                    // Only the entries up to the last one sent are dropped; registrarUso may have
                    // trimmed the front meanwhile. Events appended during the upload stay queued.
                    // For example, with 3 sent and 5 now stored, entries 3 and 4 remain.
                    val ultimo = fila[fila.length() - 1].toString()
                    val desde = (0 until atual.length()).firstOrNull { atual[it].toString() == ultimo }?.plus(1) ?: 0
                    for (i in desde until atual.length()) resto.put(atual[i])
                    arquivoFila.writeText(resto.toString())
                }
            }
        } catch (e: IOException) { }
    }

    /**
     * An unreadable or corrupt file reads as an empty queue, and the next write replaces it.
     */
    private fun lerFila(): JSONArray = try {
        if (arquivoFila.exists()) JSONArray(arquivoFila.readText()) else JSONArray()
    } catch (e: Exception) { JSONArray() }

    /** Manda o corpo para o servidor na hora. Guarda no aparelho se não sair. */
    suspend fun enviar(caminho: String, corpo: JSONObject, formulario: Boolean = false): JSONObject? =
        withContext(Dispatchers.IO) {
            // Queued under the same lock as enviarPendentes, so the read and rewrite of the file
            // cannot interleave.
            tentarEnviar(caminho, corpo, formulario) ?: synchronized(trava) {
                val fila = lerPendentes()
                fila.put(JSONObject().put("caminho", caminho).put("corpo", corpo).put("form", formulario))
                arquivoPendentes.writeText(fila.toString())
                null
            }
        }

    /** Tenta mandar de novo o que ficou guardado por enviar. */
    suspend fun enviarPendentes() = withContext(Dispatchers.IO) {
        val fila = synchronized(trava) { lerPendentes() }
        val restante = JSONArray()
        for (i in 0 until fila.length()) {
            val item = fila.getJSONObject(i)
            // para no primeiro que falhar, para manter a ordem
            if (restante.length() > 0 ||
                tentarEnviar(item.getString("caminho"), item.getJSONObject("corpo"),
                    item.optBoolean("form")) == null
            ) restante.put(item)
        }
        synchronized(trava) {
            // o que chegou durante o envio fica também
            val atual = lerPendentes()
            // Items that enviar queued while this loop ran were appended after the snapshot. They
            // are kept, after the ones that were not sent.
            for (i in fila.length() until atual.length()) restante.put(atual[i])
            arquivoPendentes.writeText(restante.toString())
        }
    }

    /** null = não saiu (guarda para depois); objeto = saiu (ainda que tenha dado erro 4xx do servidor). */
    private fun tentarEnviar(caminho: String, dados: JSONObject, formulario: Boolean): JSONObject? =
        try {
            val corpo = if (formulario) {
                val form = FormBody.Builder()
                for (chave in dados.keys()) {
                    val valor = dados.get(chave)
                    if (valor is JSONArray) {
                        // A JSON array becomes the same form key repeated once per element.
                        for (i in 0 until valor.length()) form.add(chave, valor.getString(i))
                    } else form.add(chave, valor.toString())
                }
                form.build()
            } else dados.toString().toRequestBody(json)
            cliente.newCall(
                Request.Builder().url(base + caminho).post(corpo).build()
            ).execute().use { resp ->
                val bruto = resp.body?.string() ?: "{}"
                // A 4xx counts as delivered and is not queued again. 5xx responses and network
                // errors return null and are kept for retry. A 4xx body that is not JSON throws
                // and also ends as null.
                if (!resp.isSuccessful && resp.code !in 400..499) null
                else JSONObject(bruto.ifBlank { "{}" })
            }
        } catch (e: Exception) { null }

    private val arquivoPendentes = File(ctx.filesDir, "pendentes.json")
    private fun lerPendentes(): JSONArray = try {
        if (arquivoPendentes.exists()) JSONArray(arquivoPendentes.readText()) else JSONArray()
    } catch (e: Exception) { JSONArray() }

    /** Link do diploma em PDF. */
    fun urlDiploma(id: Int): String = "$base/api/v1/diploma/$id.pdf"

    /** Versão publicada ({versionCode, url}) — ou null sem rede. */
    suspend fun versaoPublicada(): Pair<Int, String>? = withContext(Dispatchers.IO) {
        try {
            cliente.newCall(
                Request.Builder().url("$base/api/v1/versao").build()
            ).execute().use { resp ->
                if (!resp.isSuccessful) return@withContext null
                val r = JSONObject(resp.body?.string() ?: "{}")
                // A missing versionCode reads as 0.
                r.optInt("versionCode", 0) to r.optString("url")
            }
        } catch (e: Exception) { null }
    }

    // --- áreas guardadas no aparelho ---

    /** O guardado da área, se já tiver sido buscado neste aparelho. */
    fun guardado(area: String): JSONObject? = try {
        val f = File(ctx.filesDir, "area_$area.json")
        if (f.exists()) JSONObject(f.readText()) else null
    } catch (e: Exception) { null }

    /** Pega dados do servidor (o token vai junto sozinho) e já guarda no
     *  aparelho. null = nada a mostrar ou sem rede; 401 lança SemAcesso. */
    suspend fun buscar(area: String, caminho: String): JSONObject? = withContext(Dispatchers.IO) {
        try {
            cliente.newCall(Request.Builder().url(base + caminho).build()).execute().use { resp ->
                if (resp.code == 401) throw SemAcesso()
                if (!resp.isSuccessful) return@withContext null
                val bruto = resp.body?.string() ?: return@withContext null
                // Parsed before writing, so a body that is not valid JSON never replaces the kept one.
                JSONObject(bruto).also { File(ctx.filesDir, "area_$area.json").writeText(bruto) }
            }
        } catch (e: IOException) { null } catch (e: JSONException) { null }
    }

}
