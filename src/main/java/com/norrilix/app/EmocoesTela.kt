package com.norrilix.app

import androidx.compose.ui.graphics.Color

// Thermometer levels, each with its label, description, mood name, emoji, colour, message and
// suggested activities.
private val NIVEIS = listOf(
    NivelTermometro(1, "Muito Bem!",        "Estou feliz e animado",          "alegre",   "😁", Color(0xFF2EAD4B),
        "😁 Que ótimo! Continue assim!",
        listOf("Dançar 💃", "Brincar 🎮", "Contar para alguém 😊", "Cantar 🎵")),
    NivelTermometro(2, "Bem",               "Estou tranquilo e ok",           "contente", "😊", Color(0xFF8BD17C),
        "😊 Ótimo! Você está bem!",
        listOf("Respirar fundo 🌬️", "Tomar água 💧", "Passear 🚶", "Ler um livro 📖")),
    NivelTermometro(3, "Mais ou Menos",     "Não muito bem, não muito mal",   "sério",    "😐", Color(0xFFF4C20D),
        "😐 Tudo bem, vamos ajudar!",
        listOf("Respirar devagar 🌬️", "Pedir um abraço 🤗", "Tomar água 💧", "Ouvir música 🎵")),
    NivelTermometro(4, "Não Estou Bem",     "Estou triste ou cansado",        "triste",   "😢", Color(0xFFF28B50),
        "😢 Vou te ajudar!",
        listOf("Pedir ajuda 🆘", "Respirar fundo 🌬️", "Contar até 10 🔢", "Pedir um abraço 🤗")),
    NivelTermometro(5, "Com Muita Raiva",   "Estou muito mal agora",          "zangado",  "😡", Color(0xFFE53935),
        "😡 Calma! Você consegue!",
        listOf("Respirar bem devagar 🌬️", "Sair um pouco 🚶", "Contar até 20 🔢", "Apertar um objeto macio 🧸"))
)
