package com.norrilix.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

private const val CENAS = "cenas"
private const val MEUS = "meus"
private const val INICIO = "inicio"
private const val TECLADO = "teclado"

internal val Roxo = Color(0xFF7C3AED)
private val FundoPrancha = Color(0xFF2B2F36)
internal val Creme = Color(0xFFFFFBF5)

// ──────────────────────────────────────────────────────────────────
// Login (usuário + senha)
// ──────────────────────────────────────────────────────────────────

@Composable
fun TelaEntrar(servidor: Servidor, aoEntrar: () -> Unit) {
    var usuario by remember { mutableStateOf("") }
    var senha by remember { mutableStateOf("") }
    var erro by remember { mutableStateOf<String?>(null) }
    var carregando by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    Box(
        Modifier.fillMaxSize().background(Creme).padding(24.dp),
        Alignment.Center,
    ) {
        Column(Modifier.widthIn(max = 420.dp), Arrangement.Top, Alignment.CenterHorizontally) {
            Text("💬", fontSize = 56.sp)
            Text("Palavra Fácil", color = Roxo, fontSize = 30.sp, fontWeight = FontWeight.Black)
            Text(
                "Entre com a conta da criança",
                color = Color(0xFF6B6B96), fontSize = 15.sp,
            )

            Spacer(Modifier.height(20.dp))
            OutlinedTextField(
                value = usuario,
                onValueChange = { usuario = it.trim() },
                label = { Text("Usuário") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(10.dp))
            OutlinedTextField(
                value = senha,
                onValueChange = { senha = it },
                label = { Text("Senha") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                modifier = Modifier.fillMaxWidth(),
            )

            erro?.let {
                Text(
                    it,
                    color = Color(0xFFC0392B),
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(top = 10.dp),
                )
            }

            Spacer(Modifier.height(16.dp))
            // The lambda is remembered only per scope, servidor and aoEntrar. It still sees the
            // latest usuario and senha because it reads those state delegates when clicked, not
            // when it is created.
            val aoClicar = remember(scope, servidor, aoEntrar) {
                {
                    // Setting carregando before launching disables the button in the same frame,
                    // so a second tap cannot start a parallel login. Clearing erro hides the
                    // previous message during the new attempt.
                    carregando = true; erro = null
                    scope.launch {
                        // login returns null on success and an error message otherwise. The
                        // password is passed untrimmed because spaces may be part of it.
                        val err = servidor.login(usuario.trim(), senha)
                        // Reset before branching so the button is usable again whether the login
                        // succeeded or failed.
                        carregando = false
                        if (err == null) aoEntrar() else erro = err
                    }
                    // Makes the lambda's type () -> Unit, as onClick expects, instead of ending
                    // with the Job from launch.
                    Unit
                }
            }
            Button(
                onClick = aoClicar,
                enabled = !carregando && usuario.isNotBlank() && senha.isNotBlank(),
                modifier = Modifier.fillMaxWidth().height(54.dp),
            ) {
                Text(if (carregando) "Entrando…" else "Entrar",
                    fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }

            Spacer(Modifier.height(14.dp))
            Text(
                "Terapeutas e família usam o site app-fala.example.",
                color = Color(0xFF6B6B96), fontSize = 12.sp,
            )
        }
    }
}
