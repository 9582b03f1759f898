package de.selviza.zirkeltakt.i18n

/** Ein Eintrag im „Was ist neu"-Verlauf. Neueste Version steht oben. */
class ChangeEntry(
    val version: String,
    val date: String,
    val de: List<String>,
    val en: List<String>
) {
    /**
     * Only EN selects the English lines; any other language gets the German ones.
     */
    fun lines(lang: Lang): List<String> = if (lang == Lang.EN) en else de
}
