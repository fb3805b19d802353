/*
 * IllegalStateException thrown when System32 path resolution finds no directory or executable.
 */
package com.vc.launcher.process.windows

internal class WindowsSystemDirectoryUnavailableException(
    message: String,
) : IllegalStateException(message)
