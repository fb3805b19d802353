@file:JvmName("JvmOsPlatformKt")

package com.vc.launcher.jvm

/**
 * Only Windows returns true; Unknown is treated as not Windows.
 */
fun JvmOsPlatform.isWindows(): Boolean = this is JvmOsPlatform.Windows
