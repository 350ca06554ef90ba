package com.norrilix.app

import android.content.Context
import android.media.MediaPlayer
import android.speech.tts.TextToSpeech
import java.io.File
import java.security.MessageDigest
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Request

/**
 * Voz do app.
 * 1) Usa o áudio PRÉ-GRAVADO quando a palavra tem gravação guardada em disco
 *    (assim funciona mesmo offline).
 * 2) Fora isso, usa a voz sintética do próprio celular (TextToSpeech).
 */
class Fala(
    private val ctx: Context,
    internal val servidor: Servidor,
    private val escopo: CoroutineScope
) {
    private var tts: TextToSpeech? = null
    private var pronta = false
    private var player: MediaPlayer? = null
    internal val pasta: File = File(ctx.filesDir, "vozes").apply { mkdirs() }

    /** Ajustes por aluno (vêm da prancha). Velocidade 0.5–1.5; tom por categoria. */
    var velocidade: Float = 1.0f
    var tom: Float = 1.0f

    init {
        tts = TextToSpeech(ctx) { status ->
            if (status == TextToSpeech.SUCCESS) {
                tts?.language = Locale("pt", "BR")
                // The engine starts asynchronously; until this callback succeeds, falar skips
                // synthetic speech silently.
                pronta = true
            }
        }
    }

    /** Copia os ajustes da voz de uma prancha para usar nos tiles. */
    fun ajustar(prancha: Prancha) {
        // The range is inclusive; an out-of-range speed such as 2.0 falls back to 1.0.
        velocidade = if (prancha.vozVelocidade in 0.5f..1.5f) prancha.vozVelocidade else 1.0f
        tom = when (prancha.vozTipo) {
            "menina" -> 1.35f
            "menino" -> 1.15f
            "grave" -> 0.80f
            else -> 1.0f // natural do celular
        }
    }

    /** Caminho local da gravação para uma URL (nome determinístico: SHA-1 da URL). */
    internal fun arquivoDe(url: String): File {
        // The same URL always maps to the same 40-character hex name, so a saved file is found
        // again across runs.
        val hash = MessageDigest.getInstance("SHA-1").digest(url.toByteArray())
            .joinToString("") { "%02x".format(it) }
        return File(pasta, hash)
    }

    /**
     * Baixa, em background, as gravações ainda não salvas localmente.
     */
    fun guardarGravacoes(urls: Collection<String>) {
        escopo.launch(Dispatchers.IO) {
            // Blank URLs and recordings already on disk are skipped.
            urls.filter { it.isNotBlank() && !arquivoDe(it).exists() }.forEach { url ->
                try {
                    val req = Request.Builder().url(url).build()
                    servidor.cliente.newCall(req).execute().use { resp ->
                        if (!resp.isSuccessful) return@use
                        val tmp = File(pasta, "tmp_${System.nanoTime()}")
                        resp.body?.byteStream()?.use { input ->
                            tmp.outputStream().use { input.copyTo(it) }
                        }
                        // Renaming from a temporary name means the hashed file only appears once
                        // fully written, so a half-finished download never passes the exists()
                        // checks here or in falar.
                        tmp.renameTo(arquivoDe(url))
                    }
                } catch (_: Exception) {
                    // sem rede: segue com o TTS, sem travar nada
                }
            }
        }
    }

    /** Fala o texto. Se a gravação já estiver guardada no celular, toca a gravação. */
    fun falar(texto: String, gravacao: String? = null) {
        // Stopping first keeps a recording and synthetic speech from ever overlapping.
        parar()
        val arquivo = gravacao?.takeIf { it.isNotBlank() }?.let { arquivoDe(it) }
        if (arquivo != null && arquivo.exists()) {
            var p: MediaPlayer? = null
            try {
                p = MediaPlayer()
                p.setDataSource(arquivo.absolutePath)
                p.setOnCompletionListener {
                    it.release()
                    // Clears the field only if this player is still the current one; a later falar
                    // may already have replaced it.
                    if (player === it) player = null
                }
                p.prepare()
                p.start()
                player = p
                return
            } catch (_: Exception) {
                // Falls through to synthetic speech below.
                p?.release()
                player = null
            }
        }
        // Sem gravação (ou ela falhou): voz sintética.
        if (!pronta) return
        tts?.setSpeechRate(velocidade)
        tts?.setPitch(tom)
        tts?.speak(texto, TextToSpeech.QUEUE_FLUSH, null, "pf")
    }

    fun parar() {
        tts?.stop()
        player?.let {
            try { it.stop() } catch (_: Exception) {}
            it.release()
        }
        player = null
    }

    fun fechar() {
        parar()
        tts?.shutdown()
    }
}
