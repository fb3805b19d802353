/*
 * Logs through a Kermit logger tagged VcLauncher. Each method passes its message lambda on to
 * Kermit, which runs it only when that severity is emitted.
 */
package com.vc.launcher.logging

import co.touchlab.kermit.Logger

object LauncherLogger {
    private val root = Logger.withTag("VcLauncher")

    /**
     * Kermit's withTag builds a new Logger that replaces VcLauncher with the given tag, so every
     * call allocates one.
     */
    fun withTag(tag: String): Logger = root.withTag(tag)

    fun v(tag: String, message: () -> String) {
        withTag(tag).v { message() }
    }

    fun d(tag: String, message: () -> String) {
        withTag(tag).d { message() }
    }

    fun i(tag: String, message: () -> String) {
        withTag(tag).i { message() }
    }

    fun w(tag: String, throwable: Throwable? = null, message: () -> String) {
        withTag(tag).w(throwable) { message() }
    }

    fun e(tag: String, throwable: Throwable? = null, message: () -> String) {
        withTag(tag).e(throwable) { message() }
    }
}
