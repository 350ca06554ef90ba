package com.norrilix.app;

/**
 * Classe de recursos da aplicação: mapeia os recursos em res/ para os IDs gerados.
 */
public final class R {
    // Construtor privado: classe utilitária, só guarda constantes estáticas e não faz sentido
    // instanciá-la.
    private R() {}

    public static final class mipmap {
        // Construtor privado: classe utilitária, só guarda constantes estáticas e não faz sentido
        // instanciá-la.
        private mipmap() {}

        // Ícone do app.
        public static int ic_launcher = 0x7f080000;
    }

    public static final class string {
        // Construtor privado: classe utilitária, só guarda constantes estáticas e não faz sentido
        // instanciá-la.
        private string() {}

        // Nome do app.
        public static int app_name = 0x7f090001;
    }

    public static final class style {
        // Construtor privado: classe utilitária, só guarda constantes estáticas e não faz sentido
        // instanciá-la.
        private style() {}

        // Tema do app.
        public static int Tema = 0x7f0a0005;
    }
}
