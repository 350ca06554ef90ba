/*
 * Shows the "Início" folder button inside a lazy list. Tapping it sets pasta to "inicio", and the
 * button appears selected while pasta holds that value.
 */
package com.norrilix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LazyItemScope.telaPranchaInicio(prancha: Prancha, pasta: MutableState<String>) { BotaoPasta("🏠", "Início", pasta.value == "inicio", prancha.pictoDe("casa")) { pasta.value = "inicio" } }
