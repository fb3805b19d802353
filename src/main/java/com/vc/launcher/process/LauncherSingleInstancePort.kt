/*
 * Abstracts claiming the primary launcher role, with a callback that builds the activation reply.
 */
package com.vc.launcher.process

internal interface LauncherSingleInstancePort : AutoCloseable {
    fun tryAcquirePrimaryRole(
        onExistingInstanceActivationRequested: () -> SingleInstanceActivationResult,
    ): Boolean
}
