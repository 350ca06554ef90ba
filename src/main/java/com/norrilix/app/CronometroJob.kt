package com.norrilix.app

/**
 * Only delegates: finishes when tocarMelodia(segundos) returns.
 */
private suspend fun cronometroJob(segundos: Int) {
  tocarMelodia(segundos)
}
