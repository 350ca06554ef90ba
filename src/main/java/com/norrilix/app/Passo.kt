/*
 * A data class, so equality and copy() cover all six fields.
 */
package com.norrilix.app

data class Passo(
  val texto: String,
  val icone: String,
  val segundos: Int,
  val foto: String,
  val video: String,
  val opcoes: List<String>,
)
