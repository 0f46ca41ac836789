package com.cynorel

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * The start command (README): starts the stand-in server (stubs/server), launches the manifest's launcher activity in the App's process,
 * runs its main looper, prints what the screen shows and writes target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner::class)
class RunApp {
    companion object {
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
        val controller = Robolectric.buildActivity(cls, launch.setClassName(app, info.name)).setup()
        repeat(60) { // let LaunchedEffects, coroutines, network calls and timers settle
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20)
        }
        val activity = controller.get()
        println("=== ${activity.javaClass.name} (now showing) ===")
        dumpViews(activity.window.decorView, 0)
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val out = File("target/screenshots/start.png").apply { parentFile!!.mkdirs() }
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot ${bitmap.width}x${bitmap.height} -> ${out.absolutePath}")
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
