// Stand-in for the app's web server, which can't be had here: a small working replacement on
// 127.0.0.1 that serves every request that Servidor, Fala and coil make, from the JSON data in
// stubs/dados/ (one child's account, shipped as an example), keeping what is posted in memory so
// that the next request sees it. Run alone: ServidorLocal.main [porta] [pasta de dados].
package com.norrilix.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.json.JSONArray
import org.json.JSONObject

class ServidorLocal(private val pasta: File = File("stubs/dados"), porta: Int = 0) {
    /** Os dados de cada conta (usuario -> objeto), lidos de contas.json. */
    val dados: JSONObject = JSONObject(File(pasta, "contas.json").readText())
    /** token -> usuario das sessões abertas. */
    val sessoes = ConcurrentHashMap<String, String>()
    /** Tudo o que foi postado, na ordem: {caminho, usuario, corpo}. */
    val recebidos = CopyOnWriteArrayList<JSONObject>()
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", porta), 0)
    val base: String get() = "http://127.0.0.1:${http.address.port}"

    init {
        http.createContext("/") { troca -> synchronized(this) { atender(troca) } }
    }

    fun iniciar() = apply { http.start() }
    fun parar() = http.stop(0)

    /** Abre uma sessão para o usuário, como o login faz, e devolve o token. */
    fun abrirSessao(usuario: String): String = UUID.randomUUID().toString().also { sessoes[it] = usuario }

    private fun atender(t: HttpExchange) {
        val caminho = t.requestURI.path
        val corpo = t.requestBody.readBytes().toString(Charsets.UTF_8)
        try {
            if (caminho.startsWith("/arquivos/")) {
                val f = File(pasta, caminho.removePrefix("/"))
                return if (f.isFile) responder(t, 200, f.readBytes(), "application/octet-stream")
                else responder(t, 404, JSONObject().put("erro", "não achei"))
            }
            when (caminho) {
                "/api/v1/versao" -> return responder(t, 200, dados.getJSONObject("versao"))
                "/api/v1/login" -> {
                    val pedido = JSONObject(corpo)
                    val conta = dados.getJSONObject("contas").optJSONObject(pedido.optString("usuario"))
                    return if (conta != null && conta.getString("senha") == pedido.optString("senha"))
                        responder(t, 200, JSONObject().put("ok", true).put("token", abrirSessao(pedido.getString("usuario"))))
                    else responder(t, 401, JSONObject().put("ok", false).put("erro", "Usuário ou senha errados."))
                }
            }
            // O link do diploma abre num leitor de fora do app, sem o token.
            Regex("/api/v1/diploma/(\\d+)\\.pdf").matchEntire(caminho)?.let { return diploma(t, it.groupValues[1].toInt()) }
            val token = t.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            val usuario = sessoes[token] ?: return responder(t, 401, JSONObject().put("erro", "Entre de novo."))
            val conta = dados.getJSONObject("contas").getJSONObject(usuario)
            if (caminho == "/api/v1/logout") { sessoes.remove(token); return responder(t, 200, JSONObject().put("ok", true)) }
            if (t.requestMethod == "GET") {
                val area = caminho.removePrefix("/api/v1/")
                return if (conta.has(area)) responder(t, 200, conta.getJSONObject(area))
                else responder(t, 404, JSONObject().put("erro", "não existe"))
            }
            val pedido = if (t.requestHeaders.getFirst("Content-Type").orEmpty().startsWith("application/x-www-form-urlencoded"))
                formulario(corpo) else JSONObject(corpo.ifBlank { "{}" })
            recebidos.add(JSONObject().put("caminho", caminho).put("usuario", usuario).put("corpo", pedido))
            responder(t, 200, postar(conta, caminho, pedido))
        } catch (e: Exception) {
            responder(t, 400, JSONObject().put("erro", e.toString()))
        }
    }

    /** O efeito de cada POST nos dados da conta, e a resposta. */
    private fun postar(conta: JSONObject, caminho: String, p: JSONObject): JSONObject {
        val r = JSONObject().put("ok", true)
        when {
            caminho == "/api/v1/comer/registro" -> {
                val comer = conta.getJSONObject("comer")
                val nivel = p.getString("nivel").toInt()
                comer.getJSONArray("hoje").put(JSONObject().put("alimento", p.getString("alimento"))
                    .put("nivel", nivel).put("refeicao", p.optString("refeicao")).put("obs", p.optString("obs")))
                // Comer de verdade (nível 6 ou mais) um alimento ainda sem estrela dá uma estrela.
                val conquistas = comer.getJSONArray("conquistas")
                val alimento = p.getString("alimento")
                if (nivel >= 6 && (0 until conquistas.length()).none { conquistas.getJSONObject(it).getString("alimento") == alimento }) {
                    val c = JSONObject().put("texto", "Comi $alimento!").put("alimento", alimento)
                    conquistas.put(c); r.put("conquista", c)
                }
            }
            caminho == "/api/v1/avd/concluir" -> {
                val avds = conta.getJSONObject("avds")
                val titulo = p.getString("atividade")
                avds.getJSONArray("feitas_hoje").put(titulo)
                val est = avds.getJSONObject("estrelas")
                est.put("atual", est.optInt("atual") + 1)
                if (est.getInt("atual") >= est.optInt("meta", 10) && !est.optBoolean("chegou")) {
                    est.put("chegou", true); r.put("ganhou_premio", true)
                }
                r.put("estrelas", est)
                // Todos os passos sozinho: o encadeamento avança um passo; com todos, diploma.
                val passos = p.getJSONArray("passos")
                if (passos.length() > 0 && (0 until passos.length()).all { passos.getJSONObject(it).optString("ajuda") == "independente" }) {
                    val cfg = avds.getJSONObject("config").optJSONObject(titulo) ?: JSONObject().also { avds.getJSONObject("config").put(titulo, it) }
                    val agora = cfg.optInt("encadeamento") + 1
                    cfg.put("encadeamento", agora)
                    r.put("encadeamento_avancou", agora)
                    if (agora >= passos.length()) {
                        val diplomas = avds.getJSONArray("diplomas")
                        val d = JSONObject().put("id", diplomas.length() + 1).put("atividade", titulo)
                        diplomas.put(d); r.put("diploma", d)
                    }
                }
            }
            caminho == "/api/v1/emocoes/registro" -> {
                val emocoes = conta.getJSONObject("emocoes")
                val registros = emocoes.optJSONArray("registros") ?: JSONArray().also { emocoes.put("registros", it) }
                registros.put(p)
                // Escolher uma estratégia depois de um nível 3 ou mais é autocontrole.
                if (p.has("estrategia") && p.optInt("nivel") >= 3) {
                    emocoes.put("acalmou_semana", emocoes.optInt("acalmou_semana") + 1)
                    r.put("autocontrole", true).put("acalmou_semana", emocoes.getInt("acalmou_semana"))
                }
            }
            caminho.matches(Regex("/api/v1/programa/[^/]+/concluir")) -> {
                val chave = caminho.split("/")[4]
                val programas = conta.getJSONObject("programas").getJSONArray("programas")
                val programa = (0 until programas.length()).map { programas.getJSONObject(it) }.first { it.getString("chave") == chave }
                (programa.optJSONArray("feitas") ?: JSONArray().also { programa.put("feitas", it) }).put(p.getString("atividade"))
            }
            // /api/v1/emocoes/jogo, /api/v1/uso, /api/v1/aparelho: guardados em recebidos.
        }
        return r
    }

    /** O diploma [id] em PDF, feito na hora: o nome da criança e a atividade que ela faz sozinha. */
    private fun diploma(t: HttpExchange, id: Int) {
        val contas = dados.getJSONObject("contas")
        for (usuario in contas.keys()) {
            val conta = contas.getJSONObject(usuario)
            val diplomas = conta.getJSONObject("avds").getJSONArray("diplomas")
            val d = (0 until diplomas.length()).map { diplomas.getJSONObject(it) }.firstOrNull { it.getInt("id") == id } ?: continue
            val nome = conta.getJSONObject("prancha").getJSONObject("usuario").getString("nome")
            val pdf = PDDocument().use { doc ->
                val pagina = PDPage(PDRectangle(PDRectangle.A4.height, PDRectangle.A4.width)).also { doc.addPage(it) }
                PDPageContentStream(doc, pagina).use { c ->
                    c.beginText()
                    c.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD), 32f)
                    c.newLineAtOffset(72f, 420f)
                    c.showText("Diploma de $nome")
                    c.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 22f)
                    c.newLineAtOffset(0f, -60f)
                    c.showText("Você faz “${d.getString("atividade")}” sozinho!")
                    c.endText()
                }
                ByteArrayOutputStream().also { doc.save(it) }.toByteArray()
            }
            return responder(t, 200, pdf, "application/pdf")
        }
        responder(t, 404, JSONObject().put("erro", "não achei"))
    }

    private fun formulario(corpo: String): JSONObject {
        val j = JSONObject()
        for (par in corpo.split("&").filter { it.isNotBlank() }) {
            val (k, v) = par.split("=", limit = 2).map { URLDecoder.decode(it, "UTF-8") } + listOf("")
            if (j.has(k)) (j.opt(k) as? JSONArray ?: JSONArray().put(j.get(k)).also { j.put(k, it) }).put(v)
            else j.put(k, v)
        }
        return j
    }

    private fun responder(t: HttpExchange, codigo: Int, corpo: JSONObject) =
        responder(t, codigo, corpo.toString().replace("{servidor}", base).toByteArray(), "application/json; charset=utf-8")

    private fun responder(t: HttpExchange, codigo: Int, bytes: ByteArray, tipo: String) {
        t.responseHeaders.set("Content-Type", tipo)
        t.sendResponseHeaders(codigo, bytes.size.toLong())
        t.responseBody.use { it.write(bytes) }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val s = ServidorLocal(File(args.getOrElse(1) { "stubs/dados" }), args.getOrElse(0) { "8080" }.toInt()).iniciar()
            println("ServidorLocal em ${s.base}")
        }
    }
}
