/*
 * Sorts the running JVM's operating system into one of four singleton cases, based on the os.name
 * property.
 */
package com.vc.launcher.jvm

/** JVM `os.name` family for platform branching. */
sealed class JvmOsPlatform {
    data object Windows : JvmOsPlatform()

    data object Linux : JvmOsPlatform()

    data object MacOs : JvmOsPlatform()

    /** Unrecognized `os.name` family. */
    data object Unknown : JvmOsPlatform()

    companion object {
        fun current(): JvmOsPlatform {
            val name = System.getProperty("os.name").orEmpty().lowercase()
            return when {
                // A missing os.name becomes an empty string and falls through to Unknown. The
                // checks run in order, so any name containing "win" maps to Windows before the
                // others are tested.
                name.contains("win") -> Windows
                name.contains("mac") -> MacOs
                name.contains("nix") || name.contains("nux") || name.contains("aix") -> Linux
                else -> Unknown
            }
        }
    }
}

fun JvmOsPlatform.isWindows(): Boolean = this is JvmOsPlatform.Windows
