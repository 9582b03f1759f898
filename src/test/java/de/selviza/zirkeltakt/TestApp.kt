package de.selviza.zirkeltakt

import android.Manifest
import android.app.Application
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ApplicationProvider
import de.selviza.zirkeltakt.data.Repository
import de.selviza.zirkeltakt.i18n.Lang
import de.selviza.zirkeltakt.i18n.Txt
import de.selviza.zirkeltakt.i18n.txt
import de.selviza.zirkeltakt.timer.TimerService
import de.selviza.zirkeltakt.timer.TimerState
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLooper

/**
 * Outer rule of every test: a fresh Repository and no timer session (both live in companion
 * objects across tests), notifications granted unless [grant] is false; [files] may write the
 * app's files before anything reads them.
 */
class TestApp(private val grant: Boolean = true, private val files: (Application) -> Unit = {}) : ExternalResource() {
    val app: Application get() = ApplicationProvider.getApplicationContext()
    private var service: ServiceController<TimerService>? = null
    private var startId = 0

    override fun before() {
        restart()
        @Suppress("UNCHECKED_CAST")
        val state = TimerService::class.java.getDeclaredField("_state").apply { isAccessible = true }
            .get(null) as MutableStateFlow<TimerState?>
        state.value = null
        if (grant) shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        files(app)
    }

    val repo: Repository get() = Repository.get(app)

    /** Drops the Repository instance, as a new process would. */
    fun restart() = Repository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)

    /** Waits for the background write of takt.json to contain [text]. */
    fun awaitSaved(text: String) {
        val file = java.io.File(app.filesDir, "takt.json")
        val until = System.currentTimeMillis() + 5000
        while (!(file.exists() && file.readText().contains(text))) {
            check(System.currentTimeMillis() < until) { "takt.json never held $text" }
            Thread.sleep(10)
        }
    }

    /** Delivers the intents sent to TimerService, as Android would. */
    fun deliver() {
        while (true) {
            val intent: Intent = shadowOf(app).nextStartedService ?: return
            val c = service ?: Robolectric.buildService(TimerService::class.java, intent).create().also { service = it }
            c.withIntent(intent).startCommand(0, ++startId)
        }
    }

    /** Lets [ms] of real time pass on the main looper. */
    fun pass(ms: Long) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    val timer: TimerState? get() = TimerService.state.value
}

/** A test that runs the app from MainActivity, started by its host after [app] has set up. */
abstract class AppTest(grant: Boolean = true) {
    val app = TestApp(grant)
    val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(app).around(compose)
    val t: Txt get() = txt(Lang.fromSetting(app.repo.data.value.settings.language))

    /** The node [m] of the screen's list, scrolled into view. */
    fun find(m: SemanticsMatcher): SemanticsNodeInteraction {
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(m)
        return compose.onNode(m)
    }

    /** Taps [m] of the screen's list by its click action: scrolled into view, it may lie under a bar. */
    fun tap(m: SemanticsMatcher) = find(m).performSemanticsAction(SemanticsActions.OnClick)

    /** Delivers what the UI sent to TimerService and lets the screen catch up. */
    fun deliver() {
        app.deliver()
        compose.waitForIdle()
    }
}
