/*
 * Records whether a detached child started and received foreground permission.
 */
package com.vc.launcher.process.windows

internal data class DetachedGuiLaunchResult(
    val started: Boolean,
    val foregroundGranted: Boolean,
)
