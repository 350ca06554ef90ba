/*
 * Suspends while tocarMelodia runs with the given seconds count.
 */
package com.norrilix.app

internal suspend fun cronometroJob(segundos: Int) {
  tocarMelodia(segundos)
}
