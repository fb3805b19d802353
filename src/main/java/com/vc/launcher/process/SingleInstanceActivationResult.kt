/*
 * Carries the reply to an activation request: whether it was acknowledged, plus an optional
 * main-window handle.
 */
package com.vc.launcher.process

internal data class SingleInstanceActivationResult(
    val acknowledged: Boolean,
    val mainWindowHandleOrNull: Long? = null,
) {
    companion object {
        /**
         * Both shared constants leave the window handle null.
         */
        val Acknowledged: SingleInstanceActivationResult = SingleInstanceActivationResult(acknowledged = true)

        val Rejected: SingleInstanceActivationResult = SingleInstanceActivationResult(acknowledged = false)
    }
}
