/*
 * Shows a pin emoji in a lazy list item, at 26 sp on tablets and 20 sp otherwise.
 */
package com.norrilix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

@Composable
internal fun LazyItemScope.telaPranchaPin(tablet: Boolean) { Text("📌", fontSize = if (tablet) 26.sp else 20.sp) }
