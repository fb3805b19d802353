/*
 * Exercises the single-instance adapter against a temporary lock directory: the first adapter
 * takes the primary role and listens on a loopback port it writes to activation.port, and later
 * starts or raw socket clients ask it to activate. The tests count how often the activation
 * handler runs and check the byte exchange with an acknowledging primary, rejecting and throwing
 * handlers, silent clients, a one-byte client and cleanup on close. Each primary is recorded and
 * closed after the test so its lock and port don't leak into the next one.
 */
package com.vc.launcher.process

import java.net.InetAddress
import java.net.Socket
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlin.test.fail
import org.junit.jupiter.api.io.TempDir

class JvmLauncherSingleInstanceAdapterTest {
    @TempDir
    lateinit var lockDirectory: Path

    private val primaries = mutableListOf<JvmLauncherSingleInstanceAdapter>()

    @AfterTest
    fun closePrimaries() = primaries.forEach { it.close() }

    /**
     * Asserts the role was taken here, so a lock problem shows at setup rather than in a later
     * assertion.
     */
    private fun startPrimary(handler: () -> SingleInstanceActivationResult): JvmLauncherSingleInstanceAdapter {
        val adapter = JvmLauncherSingleInstanceAdapter(lockDirectory)
        primaries += adapter
        assertTrue(adapter.tryAcquirePrimaryRole(handler))
        return adapter
    }

    /**
     * The secondary's handler calls fail(), so it must never run; the result is whether this start
     * became primary.
     */
    private fun secondaryStart(): Boolean =
        JvmLauncherSingleInstanceAdapter(lockDirectory).tryAcquirePrimaryRole { fail("secondary handler") }

    /**
     * Connects to the port the primary published; the five-second read timeout keeps a stuck read
     * from hanging the test.
     */
    private fun activationSocket(): Socket =
        Socket(InetAddress.getLoopbackAddress(), Files.readString(lockDirectory.resolve("activation.port")).trim().toInt())
            .apply { soTimeout = 5_000 }

    @Test
    fun `second start hands over to the primary, which acknowledges with its window handle`() {
        val calls = AtomicInteger()
        startPrimary {
            calls.incrementAndGet()
            SingleInstanceActivationResult(acknowledged = true, mainWindowHandleOrNull = 0x0102L)
        }

        // The secondary start itself triggers one activation, which is why the count is already 1
        // before the manual exchange.
        assertFalse(secondaryStart())
        assertEquals(1, calls.get())

        // Raw exchange: the client sends 2, expects 3, sends 1, expects 4, then eight bytes
        // holding the handle; 0x0102 as a big-endian long is six zero bytes followed by 1 and 2.
        activationSocket().use { socket ->
            socket.getOutputStream().write(2)
            assertEquals(3, socket.getInputStream().read())
            socket.getOutputStream().write(1)
            assertEquals(4, socket.getInputStream().read())
            assertContentEquals(byteArrayOf(0, 0, 0, 0, 0, 0, 1, 2), socket.getInputStream().readNBytes(8))
        }
        assertEquals(2, calls.get())
    }

    @Test
    fun `a rejecting or throwing handler is asked once and the secondary stops at NACK`() {
        val calls = AtomicInteger()
        startPrimary {
            // The first call rejects and the second throws; each start still runs the handler
            // exactly once and gets false.
            if (calls.incrementAndGet() == 1) SingleInstanceActivationResult.Rejected else error("handler failed")
        }

        assertFalse(secondaryStart())
        assertEquals(1, calls.get())
        assertFalse(secondaryStart())
        assertEquals(2, calls.get())
    }

    @Test
    fun `a client silent past the read timeout leaves the primary listening`() {
        val calls = AtomicInteger()
        startPrimary {
            calls.incrementAndGet()
            SingleInstanceActivationResult.Acknowledged
        }

        // The client sends nothing, so the primary drops it after its read timeout and read() sees
        // end of stream (-1).
        activationSocket().use { assertEquals(-1, it.getInputStream().read()) }

        assertFalse(secondaryStart())
        // The silent client never reached the handler; only the secondary start did.
        assertEquals(1, calls.get())
    }

    @Test
    fun `a legacy one-byte ping reaches the handler`() {
        val called = CountDownLatch(1)
        startPrimary {
            called.countDown()
            SingleInstanceActivationResult.Acknowledged
        }

        // A single byte 1 with nothing read back still activates; the latch waits because the
        // handler may run after write returns.
        activationSocket().use { it.getOutputStream().write(1) }

        assertTrue(called.await(5, TimeUnit.SECONDS))
    }

    @Test
    fun `close deletes activation port and frees the lock for a new primary`() {
        val first = startPrimary { SingleInstanceActivationResult.Acknowledged }

        // Closing releases the lock, so the next startPrimary, which asserts the primary role,
        // succeeds in the same directory.
        first.close()

        assertFalse(Files.exists(lockDirectory.resolve("activation.port")))
        startPrimary { SingleInstanceActivationResult.Acknowledged }
    }
}
