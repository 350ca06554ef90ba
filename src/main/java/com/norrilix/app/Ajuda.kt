/*
 * Groups three strings into one immutable value with generated equality and copy.
 */
package com.norrilix.app

data class Ajuda(val valor: String, val rotulo: String, val emoji: String)
