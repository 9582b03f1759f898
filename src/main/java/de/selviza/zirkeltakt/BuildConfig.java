package de.selviza.zirkeltakt;

/**
 * Automatisch generierte Klasse mit Build-Konstanten.
 * Enthält die App-ID, den Build-Typ und die Version.
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");  // Debug-Modus aktiv
    public static final String APPLICATION_ID = "de.example.zirkeltakt.debug";  // App-Paket-ID
    public static final String BUILD_TYPE = "debug";  // Build-Typ (Debug)
    public static final int VERSION_CODE = 6;  // Interner Versionscode
    public static final String VERSION_NAME = "0.3.3-debug";  // Öffentlicher Versionsname
}
