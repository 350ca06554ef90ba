/*
 * A Compose dispose result that leaves lock task mode if prancha.travada is set.
 */
package com.norrilix.app

import android.app.Activity

import androidx.compose.runtime.DisposableEffectResult

class TelaPranchaDispose(private val prancha: Prancha, private val atividade: Activity?) : DisposableEffectResult {
    override fun dispose() {
        if (prancha.travada) {
            // A null activity skips the call, and exceptions are swallowed.
            try {
              atividade?.stopLockTask()
            } catch (e: Exception) {
            }
            
          }
    }
}
