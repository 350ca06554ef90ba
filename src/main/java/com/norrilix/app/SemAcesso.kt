/*
 * Exception with a fixed user-facing message asking to enter again.
 */
package com.norrilix.app

class SemAcesso : Exception("Entre de novo no app.")
