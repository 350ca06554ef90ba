package com.norrilix.app

import android.speech.tts.TextToSpeech
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.norrilix.stub.NoServidorLocal
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

typealias Regra = AndroidComposeTestRule<*, out ComponentActivity>

/** Waits (network answers come on other threads) until [texto] is on screen. */
fun Regra.esperar(texto: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(texto, substring).fetchSemanticsNodes().isNotEmpty() }

/** Waits for [texto], scrolls to it and taps it. */
fun Regra.tocar(texto: String, substring: Boolean = false, indice: Int = 0) {
    esperar(texto, substring)
    onAllNodesWithText(texto, substring)[indice].apply { try { performScrollTo() } catch (_: Throwable) {} }.performClick()
    waitForIdle()
}

/** What the app posted to [caminho] on the stand-in server, in order. */
fun NoServidorLocal.posts(caminho: String): List<JSONObject> =
    servidor.recebidos.filter { it.getString("caminho") == caminho }.map { it.getJSONObject("corpo") }

/** The speech engine's init callback: the host's part, given here. */
fun ligarFala() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)

/** What TextToSpeech was asked to say, in order. */
fun falado(): List<String> = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).spokenTextList
