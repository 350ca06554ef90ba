/*
 * Runs a press-and-hold gesture. A coroutine fills progresso from 0 to 1 at a linear rate over ms
 * milliseconds and then calls aoSegurar, while this function waits for the finger to lift. Letting
 * go before the bar is full counts as a tap.
 */
package com.norrilix.app

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Enche o progresso enquanto o botão é segurado; soltar antes do fim conta como toque.
internal suspend fun botaoSegurarGesto(scope: PressGestureScope, offset: Offset, escopo: CoroutineScope, progresso: Animatable<Float, AnimationVector1D>, aoTocar: () -> Unit, ms: Int, aoSegurar: () -> Unit) {
                                    // The fill is launched in escopo so that it can run while
                                    // tryAwaitRelease suspends this function.
                                    val job = escopo.launch {
                                        progresso.snapTo(0f)
                                        progresso.animateTo(1f, tween(ms, easing = LinearEasing))
                                        aoSegurar()
                                    }
                                    // This is true when the finger lifts and false when the
                                    // gesture is cancelled instead.
                                    val soltou = scope.tryAwaitRelease()
                                    // At 1f the hold has completed, so no tap is reported.
                                    if (progresso.value < 1f) {
                                        // Cancelling stops the fill so that aoSegurar never runs
                                        // for a short press.
                                        job.cancel()
                                        if (soltou) aoTocar()
                                    }
                                    // This resets the bar for the next press, whatever the
                                    // outcome.
                                    progresso.snapTo(0f)
                                }
