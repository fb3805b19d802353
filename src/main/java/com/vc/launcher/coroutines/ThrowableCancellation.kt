package com.vc.launcher.coroutines

import java.util.concurrent.CancellationException

/**
 * Finds cancellation anywhere in the cause chain, even when a lower-level API wrapped it,
 * and rethrows the nested [CancellationException].
 */
fun Throwable.rethrowIfCancellation() {
    // Walks the whole cause chain until null. It returns normally when no CancellationException is
    // found.
    var current: Throwable? = this
    while (current != null) {
        if (current is CancellationException) {
            throw current
        }
        current = current.cause
    }
}

/**
 * Returns a success result unless the block throws a cancellation.
 * Non-cancellation failures are preserved in [Result.failure].
 */
inline fun <R> runCatchingCancellable(block: () -> R): Result<R> {
    return try {
        Result.success(block())
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (throwable: Throwable) {
        Result.failure(throwable)
    }
}
