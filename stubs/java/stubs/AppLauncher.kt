/*
 * Launcher: the host's part that Android plays on a device, played here by Robolectric. It starts
 * the tracking server stand-in unless tracking.server.url is given, creates the app as Android
 * does (Global, then MainActivity, or DeepLaunchActivity with -Dlink=<url> as the intent's data),
 * runs the main looper until the screen settles and prints the visible texts of the top screen.
 * The README's run command runs it; it is not part of the default test run.
 */
package stubs

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.norvarix.obc.tracking.DeepLaunchActivity
import com.norvarix.obc.tracking.ui.MainActivity

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppLauncher {

    @Test
    fun run() {
        if (System.getProperty("tracking.server.url") == null) {
            System.setProperty("tracking.server.url", TrackingServerStub().url)
        }
        val link = System.getProperty("link")
        val intent = if (link == null) Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java) else {
            Robolectric.buildActivity(DeepLaunchActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup()
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        }
        val screen = intent?.let { Robolectric.buildActivity(MainActivity::class.java, it).setup().get().window.decorView }
        settle()
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        println((dialog?.window?.decorView ?: screen)?.let { visibleTexts(it).joinToString("\n") } ?: "Nothing was started")
    }

    companion object {
        /** Runs the main looper, its clock moving on, until no progress dialog has shown for a while. */
        fun settle() {
            val end = System.currentTimeMillis() + 10_000
            var quiet = 0
            while (quiet < 10 && System.currentTimeMillis() < end) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                quiet = if ((ShadowDialog.getLatestDialog() as? ProgressDialog)?.isShowing == true) 0 else quiet + 1
            }
        }

        fun visibleTexts(view: View): List<String> = when {
            !view.isShown -> emptyList()
            view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
            view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
