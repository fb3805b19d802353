/*
 * Checks the cancellation helpers: rethrowIfCancellation throws a CancellationException found
 * anywhere in a cause chain and returns quietly for other failures, and runCatchingCancellable
 * turns ordinary exceptions into a failed Result but lets cancellation escape.
 */
package com.vc.launcher.coroutines

import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertSame

class ThrowableCancellationTest {
    @Test
    fun `cancellation nested in causes is rethrown, other failures return`() {
        val cancellation = CancellationException("cancelled")
        // The cancellation sits two causes deep, so the helper must walk the whole chain and
        // rethrow that same instance, not a wrapper.
        val wrapped = RuntimeException(IllegalStateException(cancellation))

        assertSame(cancellation, assertFailsWith<CancellationException> { wrapped.rethrowIfCancellation() })
        RuntimeException(IOException("io")).rethrowIfCancellation()
    }

    @Test
    fun `runCatchingCancellable wraps failures but lets cancellation through`() {
        val failure = IOException("io")

        assertEquals(Result.success(1), runCatchingCancellable { 1 })
        assertSame(failure, runCatchingCancellable { throw failure }.exceptionOrNull())
        assertFailsWith<CancellationException> { runCatchingCancellable { throw CancellationException("c") } }
    }
}
