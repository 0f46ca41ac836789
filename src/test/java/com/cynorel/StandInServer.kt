package com.cynorel

import java.io.File

/**
 * Starts stubs/server (the stand-in backend) on a free localhost port, once per JVM, and points the
 * app at it through the setting that ApiClient reads (system property [PROPERTY]) and Mixpanel at its
 * /mixpanel/ endpoints (faceflare.mixpanel.url, which App hands Mixpanel as server_url). Surefire's
 * [Listener] does it before the first test, so no Application of any test sees another URL.
 */
object StandInServer {
    const val PROPERTY = "faceflare.api.url"
    /** The process id of the server this JVM started (a property: the Listener and the tests' sandbox load this object apart). */
    const val PID = "faceflare.standin.pid"

    /** Ends the server this JVM started, for a test of the app's failure paths. */
    fun stop() = ProcessHandle.of(System.getProperty(PID).toLong()).ifPresent { it.destroy(); it.onExit().get() }

    class Listener : org.junit.runner.notification.RunListener() {
        override fun testRunStarted(description: org.junit.runner.Description?) { url }
    }

    val url: String by lazy {
        (System.getProperty(PROPERTY) ?: start()).also { System.setProperty("faceflare.mixpanel.url", it + "mixpanel") }
    }

    private fun start(): String {
        val process = ProcessBuilder("python3", File("stubs/server/server.py").absolutePath)
            .redirectError(File("target/stand-in-server.log").apply { parentFile!!.mkdirs() })
            .start().also { System.setProperty(PID, it.pid().toString()) }
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val first = process.inputStream.bufferedReader().readLine() ?: error("stand-in server did not start")
        return "http://127.0.0.1:${first.removePrefix("PORT ").trim()}/".also { System.setProperty(PROPERTY, it) }
    }
}
