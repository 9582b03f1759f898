/*
 * Holds every user-facing text for one language as read-only constructor properties, with `lang`
 * recording which language the instance belongs to. Fixed text is stored as a plain `String`. Text
 * that needs a count, name or position is stored as a function, so each language can build its own
 * word order and plural forms, for example `exercisesN(3)` or `roundOf(2, 5)`. `helpBody` keeps
 * help topics as ordered (title, body) pairs, so the order in the list is the display order.
 * Nothing is mutable, so an instance can be shared freely. `phase` is the one method, and it turns
 * an engine `Phase` into one of the five phase label properties.
 */
package de.selviza.zirkeltakt.i18n

import de.selviza.zirkeltakt.model.Phase

/** All user-facing strings, localized. */
class Txt(
    val lang: Lang,

    // ---- global ----
    val navWorkouts: String,
    val navHistory: String,
    val navSettings: String,
    val cancel: String,
    val apply: String,
    val delete: String,
    val clear: String,
    val back: String,
    val remove: String,
    val undoHint: String,

    // ---- workout list ----
    val listTitle: String,
    val listSubtitle: String,
    val emptyWorkoutsTitle: String,
    val emptyWorkoutsBody: String,
    val fabNew: String,
    val sheetTitle: String,
    val sheetWorkoutTitle: String,
    val sheetWorkoutSub: String,
    val sheetComboSub: String,
    val menuUp: String,
    val menuDown: String,
    val menuDuplicate: String,
    val copySuffix: String,
    val comboLabel: String,
    val sectionsN: (Int) -> String,
    val deleteTitle: (String) -> String,
    val oneExercise: String,
    val exercisesN: (Int) -> String,
    val restN: (Int) -> String,
    val roundsN: (Int) -> String,
    val noExercisesYet: String,
    val comboEmpty: String,

    // ---- history ----
    val historyTitle: String,
    val historyEmptySub: String,
    val historySummary: (Int, String) -> String,
    val historyEmptyTitle: String,
    val historyEmptyBody: String,
    val chipAborted: String,
    val historyClearTitle: String,
    val historyClearBody: String,
    /** Date pattern for timestamps. */
    val dateFormat: String,

    // ---- settings ----
    val settingsTitle: String,
    val settingsSubtitle: String,
    val grpSignals: String,
    val grpScreen: String,
    val grpLanguage: String,
    val grpInfo: String,
    val setSound: String,
    val setSoundSub: String,
    val setCountdown: String,
    val setCountdownSub: String,
    val setVibrate: String,
    val setVibrateSub: String,
    val setVoice: String,
    val setVoiceSub: String,
    val setKeepScreen: String,
    val setKeepScreenSub: String,
    // Start group
    val grpStart: String,
    val setLeadIn: String,
    val setLeadInSub: String,
    val langSystem: String,
    val langGerman: String,
    val langEnglish: String,
    val infoAbout: String,
    val infoHelp: String,
    val infoWhatsNew: String,
    val infoPrivacy: String,
    /** Note under the info sections, above the version line. */
    val infoFooter: String,
    // About sheet
    val aboutTagline: String,
    val aboutDeveloperLabel: String,
    val aboutVersionLabel: String,
    val aboutCopyright: String,
    // Help sheet: ordered (title, body) topics
    val helpBody: List<Pair<String, String>>,
    // Privacy sheet
    val privacyBody: String,
    // What's-new sheet
    val whatsNewTitle: String,

    // ---- editor ----
    val editWorkoutTitle: String,
    val start: String,
    val namePlaceholder: String,
    val grpExercises: String,
    val bulkAll: String,
    val bulkTitle: String,
    val bulkBody: String,
    val bulkCustomPlaceholder: String,
    val secondsShort: (Int) -> String,
    val noExerciseYetCard: String,
    val addExercise: String,
    val exercisePlaceholder: String,
    val durationOf: (String) -> String,
    /** "Exercise N" placeholder name */
    val exerciseFallback: (Int) -> String,
    val grpFlow: String,
    val fRest: String,
    val fRestSub: String,
    val fRounds: String,
    val fRoundsSub: String,
    val fRoundRest: String,
    val fRoundRestSub: String,
    val fPrepare: String,
    val fPrepareSub: String,
    val fCooldown: String,
    val fCooldownSub: String,
    val skipLast: String,
    val skipLastSub: String,
    val grpOrder: String,
    val noPartsYet: String,
    val addWorkout: String,

    // ---- play screen ----
    val pause: String,
    val resume: String,
    val skip: String,
    val goStart: String,
    val breathe: String,
    val getReady: String,
    val coolOut: String,
    val roundDone: (Int, Int) -> String,
    val partOf: (Int, Int) -> String,
    val exerciseOf: (Int, Int) -> String,
    val roundOf: (Int, Int) -> String,
    val upNext: String,
    val finishedWord: String,
    val exerciseWord: String,

    // ---- stop confirm / finished ----
    val stop: String,
    val lockHint: String,
    val stopTitle: String,
    val stopBody: String,
    val keepGoing: String,
    val finishedExcl: String,
    val statDuration: String,
    val statExercises: String,
    val again: String,
    val finish: String,
    val pausedSuffix: String,
    val stepperDecrease: (String) -> String,
    val stepperIncrease: (String) -> String,
    val stepHintTime: (String, String) -> String,
    val stepHintNum: (Int, Int) -> String,

    // ---- notification ----
    val channelTimer: String,
    val paused: String,

    // ---- widgets ----
    val close: String,

    // ---- engine phase labels ----
    val phasePrepare: String,
    val phaseWork: String,
    val phaseRest: String,
    val phaseRoundRest: String,
    val phaseCooldown: String,

    // ---- default names ----
    /** Name for a brand-new workout. */
    val newWorkoutName: String,
    val newComboName: String,
) {
    // Maps a timer phase to its label with a `when` expression and no `else` branch, so Kotlin
    // requires every `Phase` constant to have a branch here. Adding a constant to `Phase`
    // therefore fails to compile until a branch is added, and that branch needs a matching label
    // property in the constructor of every language instance. The label comes from this instance,
    // so the language follows whichever `Txt` is called; `txt.phase(Phase.WORK)` returns that
    // instance's `phaseWork`.
    fun phase(p: Phase): String = when (p) {
        // Each branch returns a stored property without formatting, so the result is exactly the
        // string supplied when the instance was built.
        Phase.PREPARE -> phasePrepare
        Phase.WORK -> phaseWork
        Phase.REST -> phaseRest
        // `ROUND_REST` has its own label separate from `REST`, so each language can word the two
        // pauses differently even though both are rest phases.
        Phase.ROUND_REST -> phaseRoundRest
        // This is the last branch, and the five branches match the five phase label properties one
        // to one.
        Phase.COOLDOWN -> phaseCooldown
    }
}
