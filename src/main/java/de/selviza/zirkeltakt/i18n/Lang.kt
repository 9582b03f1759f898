package de.selviza.zirkeltakt.i18n

import java.util.Locale

/** Unterstützte Sprachen. Ohne feste Einstellung folgt die App der Systemsprache, mit Englisch als Fallback. */
enum class Lang(val code: String) {
    DE("de"),
    EN("en");

    companion object {
        /**
         * Any other setting follows the device language: German only when it is "de", otherwise
         * English.
         */
        fun fromSetting(setting: String): Lang = when (setting) {
            "de" -> DE
            "en" -> EN
            else -> if (Locale.getDefault().language == "de") DE else EN
        }
    }
}
