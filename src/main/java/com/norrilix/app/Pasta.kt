/*
 * Groups a list of Celula under a key, emoji and name.
 */
package com.norrilix.app

data class Pasta(val chave: String, val emoji: String, val nome: String, val palavras: List<Celula>)
