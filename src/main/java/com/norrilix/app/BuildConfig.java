package com.norrilix.app;

/**
 * Classe com as constantes de build.
 */
public final class BuildConfig {

    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.norrilix.app";
    public static final String BUILD_TYPE = "release";
    public static final String SERVIDOR = "https://servidor.example";
    public static final int VERSION_CODE = 5;
    public static final String VERSION_NAME = "4.1";
}
