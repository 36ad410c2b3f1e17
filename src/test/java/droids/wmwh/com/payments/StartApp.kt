/*
 * Launches the activity the manifest marks as launcher, lets queued main-looper work run once,
 * then walks the view tree depth first and prints the text of each visible TextView, skipping
 * hidden subtrees.
 */
package droids.wmwh.com.payments

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command under Robolectric, which creates the Application from the manifest:
 * opens the launcher activity and prints what it shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        // The condition is true at once, so this idles the main looper a single time.
        idleUntil { true }
        printShown(activity.window.decorView)
    }

    private fun printShown(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) println(view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printShown(view.getChildAt(it)) }
    }
}
