package com.cynorel

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.cynorel.faceflare.data.manager.UserManager
import com.cynorel.faceflare.main.MainActivity
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

/**
 * The start command (README): starts the stand-in server (stubs/server), launches the manifest's launcher activity in the App's process,
 * runs its main looper and prints what each screen shows; on a first launch it answers the first-launch
 * screens up to MainActivity, prints the sign-in and writes the last screen to target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner::class)
class RunApp {
    companion object {
        /** The first-launch buttons: language picker, legal disclaimer, guide, welcome screen. */
        val FIRST_LAUNCH_ANSWERS = listOf("Confirm", "Agree", "Skip", "Continue")

        @JvmStatic
        @BeforeClass
        fun startServer() = println("=== stand-in server at ${StandInServer.url} ===")
    }

    @Test
    fun run() {
        val app = ApplicationProvider.getApplicationContext<App>()
        HostServices.install(app)
        println("=== Application ${app.javaClass.name} started: ${App.app.packageName} ===")
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(launch, PackageManager.MATCH_ALL).single().activityInfo
        val cls = try {
            @Suppress("UNCHECKED_CAST")
            Class.forName(info.name) as Class<android.app.Activity>
        } catch (e: ClassNotFoundException) {
            println("launcher ${info.name} is not in the build yet (see README, files left out)")
            return
        }
        var controller: ActivityController<out android.app.Activity> = Robolectric.buildActivity(cls, launch.setClassName(app, info.name)).setup()
        var activity = controller.get()
        settle()
        show(activity)
        // A first launch answers the language picker and the disclaimer and skips the guide, as a user would,
        // and follows each screen the app starts, up to MainActivity, which signs in against the stand-in.
        for (step in 1..8) {
            val next = shadowOf(app).nextStartedActivity
            if (next != null) {
                @Suppress("UNCHECKED_CAST")
                val nextCls = Class.forName(next.component!!.className) as Class<android.app.Activity>
                if (activity.isFinishing) controller.pause().stop().destroy() // its window goes
                controller = Robolectric.buildActivity(nextCls, next).setup()
                activity = controller.get()
            } else if (activity is MainActivity || FIRST_LAUNCH_ANSWERS.none { tap(it) }) break
            settle()
            show(activity)
        }
        println("=== signed in: ${UserManager.isLoggedIn}, user ${UserManager.getUserId()}, credits ${UserManager.quotaFlow.value} ===")
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val out = File("target/screenshots/start.png").apply { parentFile!!.mkdirs() }
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot ${bitmap.width}x${bitmap.height} -> ${out.absolutePath}")
    }

    private fun settle() = repeat(60) { // let LaunchedEffects, coroutines, network calls and timers settle
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20)
    }

    /** Every window now showing: the activity's and those of its dialogs. */
    private fun windows(): List<View> = WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }

    private fun show(activity: android.app.Activity) {
        println("=== ${activity.javaClass.name} (now showing) ===")
        windows().forEach { dumpViews(it, 0) }
    }

    /** Clicks the clickable node whose text is [label] in any window; false if none shows it. */
    private fun tap(label: String): Boolean {
        fun texts(n: SemanticsNode): List<String> =
            n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + n.children.flatMap { texts(it) }
        fun find(n: SemanticsNode): SemanticsNode? = n.children.firstNotNullOfOrNull { find(it) }
            ?: n.takeIf { it.config.contains(SemanticsActions.OnClick) && texts(it).contains(label) }
        fun roots(v: View): List<RootForTest> =
            (if (v is RootForTest) listOf(v) else emptyList()) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { roots(g.getChildAt(it)) } } ?: emptyList())
        val node = windows().flatMap { roots(it) }.firstNotNullOfOrNull { find(it.semanticsOwner.unmergedRootSemanticsNode) } ?: return false
        println(">>> tap \"$label\"")
        node.config[SemanticsActions.OnClick].action?.invoke()
        return true
    }

    private fun dumpViews(v: View, depth: Int) {
        if (v is RootForTest) dumpSemantics(v.semanticsOwner.unmergedRootSemanticsNode, depth)
        if (v is TextView && v.text.isNotEmpty()) println("  ".repeat(depth) + "text=\"${v.text}\"")
        if (v is ViewGroup) for (i in 0 until v.childCount) dumpViews(v.getChildAt(i), depth + 1)
    }

    private fun dumpSemantics(n: SemanticsNode, depth: Int) {
        val text = n.config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text }
        val desc = n.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString()
        val click = n.config.contains(SemanticsActions.OnClick)
        val label = listOfNotNull(text?.let { "text=\"$it\"" }, desc?.let { "desc=\"$it\"" }, if (click) "clickable" else null)
        if (label.isNotEmpty()) println("  ".repeat(depth) + label.joinToString(" "))
        n.children.forEach { dumpSemantics(it, depth + 1) }
    }
}
