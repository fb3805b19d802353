package com.vc.launcher.process

/**
 * Detects whether the VcPos host process is running.
 */
internal interface VcPosHostProcessProbe {
    /**
     * Reports only whether the process is running, with no process id or handle.
     */
    fun isHostProcessRunning(): Boolean
}
