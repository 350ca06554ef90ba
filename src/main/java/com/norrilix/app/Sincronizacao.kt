package com.norrilix.app

import kotlinx.coroutines.delay

/** A cada 10 min, enquanto a tela está aberta: informa a bateria e envia ao
    servidor o que ficou pendente e o registro de uso. */
suspend fun sincronizar(activity: MainActivity, servidor: Servidor) {
    // Runs at once, then every 600 000 ms; stops only on cancellation or an exception.
    while (true) {
        activity.informarBateria(servidor)
        servidor.enviarPendentes()
        servidor.enviarUso()
        delay(10 * 60_000L)
    }
}
