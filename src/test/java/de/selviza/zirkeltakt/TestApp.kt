package de.selviza.zirkeltakt

import android.Manifest
import android.app.Application
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import de.selviza.zirkeltakt.data.Repository
import de.selviza.zirkeltakt.timer.TimerService
import de.selviza.zirkeltakt.timer.TimerState
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.rules.ExternalResource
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
        Repository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        @Suppress("UNCHECKED_CAST")
        val state = TimerService::class.java.getDeclaredField("_state").apply { isAccessible = true }
            .get(null) as MutableStateFlow<TimerState?>
        state.value = null
        if (grant) shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        files(app)
    }

    val repo: Repository get() = Repository.get(app)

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
