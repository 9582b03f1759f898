package de.selviza.zirkeltakt;

/**
 * Zentrale Ressourcenklasse für die Zirkeltakt-App.
 * Enthält Referenzen auf alle Ressourcen (Farben, Drawables, Schriftarten etc.).
 */
public final class R {
    private R() {}  // Konstruktor privat, damit nicht instanziierbar

    /** Farb-Ressourcen */
    public static final class color {
        private color() {}
        public static int icon_bg = 2130837508;          // Hintergrundfarbe für Icons
        public static int splash_bg = 2130837511;        // Hintergrundfarbe des Splash-Screens
    }

    /** Drawable-Ressourcen */
    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_background = 2130968582;  // Hintergrund für Launcher-Icon
        public static int ic_launcher_foreground = 2130968583;  // Vordergrund für Launcher-Icon
        public static int ic_stat_timer = 2130968584;           // Benachrichtigungs-Icon für Timer
    }

    /** Schriftart-Ressourcen */
    public static final class font {
        private font() {}
        public static int outfit = 2131034112;  // Outfit-Schriftart
    }

    /** Mipmap-Ressourcen */
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131296256;  // Standard-Launcher-Icon
    }

    /** String-Ressourcen */
    public static final class string {
        private string() {}
        public static int app_name = 2131361793;  // Name der App
    }

    /** Stil-Ressourcen */
    public static final class style {
        private style() {}
        public static int Theme_Takt = 2131427338;  // App-Thema
    }
}
