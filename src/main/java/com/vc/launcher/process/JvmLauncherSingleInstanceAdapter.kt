/*
 * Lets only one launcher process run per user home directory. The first process to take an OS file
 * lock on the lock file becomes primary. It opens a loopback server socket on a port chosen by the
 * OS and writes that port number to a file next to the lock. A later process fails to get the
 * lock, reads the port file and runs a one-byte handshake: HELLO, READY, ACTIVATE, then either ACK
 * with 8 window-handle bytes or NACK. The primary can then surface itself; if the handshake fails,
 * the later process falls back to a window reveal. The primary keeps the lock, channel, file,
 * socket and coroutine scope in mutable fields until close releases them.
 */
package com.vc.launcher.process

import com.vc.launcher.branding.LauncherApplicationMetadata
import com.vc.launcher.process.windows.JvmLauncherExistingInstanceWindowActivator
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.RandomAccessFile
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.channels.OverlappingFileLockException
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardCopyOption
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible

/**
 * The constructor defaults put the lock and port files in a directory under the user's home, so
 * each OS user gets a separate single-instance scope. Every nullable field below stays null until
 * tryAcquirePrimaryRole succeeds.
 */
@Suppress("TooManyFunctions")
internal class JvmLauncherSingleInstanceAdapter(
    private val lockDirectory: Path =
        Paths.get(
            System.getProperty("user.home"),
            SINGLE_INSTANCE_DIRECTORY_NAME,
        ),
    private val lockFileName: String = INSTANCE_LOCK_FILE_NAME,
    private val portFileName: String = ACTIVATION_PORT_FILE_NAME,
) : LauncherSingleInstancePort {
    /**
     * The channel, lock and file stay open for as long as this process is primary, because closing
     * any of them would free the lock for another process.
     */
    private var lockChannel: FileChannel? = null
    private var lockFileLock: FileLock? = null
    private var randomAccessFile: RandomAccessFile? = null
    /**
     * Kept so close can shut the socket. That makes a blocked accept throw, and acceptOrNull then
     * returns null and ends the loop.
     */
    private var activationServerSocket: ServerSocket? = null
    private var activationScope: CoroutineScope? = null
    private var activationJob: Job? = null

    companion object {
        const val SINGLE_INSTANCE_DIRECTORY_NAME = ".vc-launcher"
        const val INSTANCE_LOCK_FILE_NAME = "instance.lock"
        const val ACTIVATION_PORT_FILE_NAME = "activation.port"
        const val ACTIVATION_PORT_TEMP_PREFIX = "activation-"
        const val ACTIVATION_PORT_TEMP_SUFFIX = ".tmp"
        const val FILE_ACCESS_MODE_READ_WRITE = "rw"
        /**
         * Port 0 lets the OS pick a free port, so the chosen number has to be published through
         * the port file.
         */
        const val ACTIVATION_SERVER_DYNAMIC_PORT: Int = 0
        const val ACTIVATION_SERVER_BACKLOG: Int = 1
        val LOOPBACK_ADDRESS: InetAddress = InetAddress.getLoopbackAddress()
        const val ACTIVATION_COROUTINE_NAME = "VcLauncherActivationAccept"
        const val ACTIVATION_PING_BYTE: Int = 1
        const val ACTIVATION_SOCKET_SO_TIMEOUT_MS = 2_000
        const val SECONDARY_CONNECT_TIMEOUT_MS: Int = 500
        /**
         * A secondary first waits 75 ms, then polls the port file within a budget of 1,000 ms.
         */
        const val SECONDARY_INITIAL_PORT_READ_DELAY_MS: Long = 75L
        val SECONDARY_PORT_READ_BUDGET_NS: Long =
            TimeUnit.MILLISECONDS.toNanos(1_000L)
        /** Max number of HELLO/ACTIVATE attempts before falling back to the Win32 reveal. */
        const val SECONDARY_ACTIVATION_SEND_ATTEMPTS = 8
        /**
         * Also used as the primary's back-off after a failed accept and as the base step of the
         * secondary's growing retry delay.
         */
        const val SECONDARY_RETRY_DELAY_MS = 50L
        /**
         * The window handle goes over the wire as 8 big-endian bytes right after ACK.
         */
        const val WINDOW_HANDLE_PAYLOAD_SIZE = 8
    }

    /**
     * Returns true when this process becomes primary, or false after it has tried to wake the
     * existing one. tryLock does not block and gives null when another process holds the lock.
     * OverlappingFileLockException means this JVM already holds a lock on the file, so it is also
     * treated as "not acquired".
     */
    override fun tryAcquirePrimaryRole(
        onExistingInstanceActivationRequested: () -> SingleInstanceActivationResult,
    ): Boolean {
        Files.createDirectories(lockDirectory)
        val lockPath = lockDirectory.resolve(lockFileName)
        val portPath = lockDirectory.resolve(portFileName)
        val raf = RandomAccessFile(lockPath.toFile(), FILE_ACCESS_MODE_READ_WRITE)
        val channel = raf.channel
        val lock =
            try {
                channel.tryLock()
            } catch (_: OverlappingFileLockException) {
                null
            }
        // The secondary closes its handles before notifying, so it holds nothing. Notifying can
        // block for several seconds of polling, connects and retries.
        if (lock == null) {
            channel.close()
            raf.close()
            JvmLauncherSingleInstanceDebugLog.log(
                "secondary: instance.lock not acquired — notifying primary",
            )
            notifyPrimaryInstance(portPath)
            return false
        }

        // Stored before the server starts so close can release them later. The catch below clears
        // them again if setup fails.
        randomAccessFile = raf
        lockChannel = channel
        lockFileLock = lock

        try {
            val serverSocket =
                ServerSocket(
                    ACTIVATION_SERVER_DYNAMIC_PORT,
                    ACTIVATION_SERVER_BACKLOG,
                    LOOPBACK_ADDRESS,
                )
            activationServerSocket = serverSocket
            // The port is published only after the socket is bound, so a number read from the file
            // belongs to a socket that is already listening.
            publishActivationPort(
                portPath = portPath,
                port = serverSocket.localPort,
            )
            JvmLauncherSingleInstanceDebugLog.log(
                "primary: listening on port ${serverSocket.localPort}",
            )
            // accept blocks a thread, so the loop runs on the IO dispatcher in a separate scope
            // that close can cancel on its own.
            val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
            activationScope = scope
            activationJob =
                scope.launch(CoroutineName(ACTIVATION_COROUTINE_NAME)) {
                    runActivationAcceptLoop(
                        serverSocket = serverSocket,
                        onExistingInstanceActivationRequested =
                            onExistingInstanceActivationRequested,
                    )
                }
        } catch (error: Exception) {
            // Any setup failure undoes the steps in reverse order and rethrows. The caller then
            // never sees a process that holds the lock without a listener. Each step is wrapped,
            // so one failing close does not skip the rest.
            runCatching { activationServerSocket?.close() }
            activationServerSocket = null
            runCatching { lock.release() }
            lockFileLock = null
            runCatching { channel.close() }
            lockChannel = null
            runCatching { raf.close() }
            randomAccessFile = null
            throw error
        }

        return true
    }

    /**
     * Deletes the port file first so new secondaries stop finding a port. It then closes the
     * socket, which ends the accept loop, and cancels the coroutine. The file lock is released
     * last, so another process can only become primary once this listener is gone.
     */
    override fun close() {
        runCatching { Files.deleteIfExists(lockDirectory.resolve(portFileName)) }
            .onFailure { error ->
                JvmLauncherSingleInstanceDebugLog.log(
                    "primary: failed to delete activation.port: ${error.message}",
                )
            }
        runCatching { activationServerSocket?.close() }
        activationServerSocket = null
        activationJob?.cancel()
        activationScope?.cancel()
        activationJob = null
        activationScope = null
        runCatching { lockFileLock?.release() }
        lockFileLock = null
        runCatching { lockChannel?.close() }
        lockChannel = null
        runCatching { randomAccessFile?.close() }
        randomAccessFile = null
    }

    /**
     * Writes the port to a temporary file in the same directory and renames it over the port file.
     * A reader then sees either a whole old number or a whole new one, never a half-written value.
     */
    private fun publishActivationPort(
        portPath: Path,
        port: Int,
    ) {
        val tempFile =
            Files.createTempFile(
                lockDirectory,
                ACTIVATION_PORT_TEMP_PREFIX,
                ACTIVATION_PORT_TEMP_SUFFIX,
            )
        try {
            Files.writeString(tempFile, port.toString())
            try {
                Files.move(
                    tempFile,
                    portPath,
                    StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE,
                )
            } catch (_: AtomicMoveNotSupportedException) {
                // Used when the file system cannot rename atomically; the replace still happens,
                // just without that guarantee.
                Files.move(
                    tempFile,
                    portPath,
                    StandardCopyOption.REPLACE_EXISTING,
                )
            }
        } finally {
            // After a successful move the temporary file no longer exists, so this only cleans up
            // when the write or the move failed.
            runCatching { Files.deleteIfExists(tempFile) }
        }
    }

    /**
     * IPC v2: HELLO → READY → ACTIVATE → ACK/NACK. A legacy ping sends ACTIVATE without the HELLO handshake.
     */
    private suspend fun runActivationAcceptLoop(
        serverSocket: ServerSocket,
        onExistingInstanceActivationRequested: () -> SingleInstanceActivationResult,
    ) {
        // Clients are served one at a time on this coroutine, so a slow client can hold up the
        // next one for as long as the read timeout.
        while (currentCoroutineContext().isActive && !serverSocket.isClosed) {
            val socket = acceptOrNull(serverSocket) ?: break
            // A client that times out or drops mid-exchange ends only its own connection.
            try {
                socket.use { client ->
                    handleActivationClient(client, onExistingInstanceActivationRequested)
                }
            } catch (error: IOException) {
                JvmLauncherSingleInstanceDebugLog.log(
                    "primary: activation client failed: ${error.message}",
                )
            }
        }
    }

    /**
     * runInterruptible runs the blocking accept so coroutine cancellation arrives as a thread
     * interrupt. An IOException on a closed socket gives null and stops the loop. An IOException
     * on an open socket waits 50 ms and retries through recursion.
     */
    private suspend fun acceptOrNull(serverSocket: ServerSocket): Socket? =
        try {
            runInterruptible { serverSocket.accept() }
        } catch (error: IOException) {
            if (serverSocket.isClosed) {
                null
            } else {
                JvmLauncherSingleInstanceDebugLog.log(
                    "primary: accept IOException (socket open): ${error.message}",
                )
                Thread.sleep(SECONDARY_RETRY_DELAY_MS)
                acceptOrNull(serverSocket)
            }
        }

    private fun handleActivationClient(
        socket: Socket,
        onExistingInstanceActivationRequested: () -> SingleInstanceActivationResult,
    ) {
        // A 2,000 ms read timeout keeps a client that never sends a byte from blocking the accept
        // loop; the timeout exception leaves through socket.use to the loop, which goes on.
        socket.soTimeout = ACTIVATION_SOCKET_SO_TIMEOUT_MS
        val input = socket.getInputStream()
        val output = socket.getOutputStream()
        // -1 means the client closed without sending anything, so there is nothing to answer.
        val firstByte = input.read()
        if (firstByte == -1) return

        // After HELLO the primary replies READY. Only a following ACTIVATE byte gets an answer;
        // any other byte or end of stream closes the connection without one, which the secondary
        // counts as ProtocolFailed.
        when (LauncherActivationCommand.fromWireByte(firstByte)) {
            LauncherActivationCommand.Hello -> {
                JvmLauncherSingleInstanceDebugLog.log("primary: IPC v2 HELLO received")
                output.write(LauncherActivationCommand.Ready.wireByte)
                output.flush()
                val activateByte = input.read()
                if (activateByte == LauncherActivationCommand.ActivateLegacy.wireByte) {
                    JvmLauncherSingleInstanceDebugLog.log("primary: IPC v2 ACTIVATE received")
                    respondToActivationRequest(output, onExistingInstanceActivationRequested)
                }
            }
            // A legacy client gets no reply, so the handler is called and any error it throws is
            // dropped.
            LauncherActivationCommand.ActivateLegacy -> {
                JvmLauncherSingleInstanceDebugLog.log("primary: legacy activation ping received")
                runCatching { onExistingInstanceActivationRequested() }
            }
            else ->
                JvmLauncherSingleInstanceDebugLog.log(
                    "primary: unknown activation command byte=$firstByte",
                )
        }
    }

    /**
     * A handler that throws is turned into Rejected, so the secondary still gets a NACK instead of
     * a dropped connection.
     */
    private fun respondToActivationRequest(
        output: OutputStream,
        onExistingInstanceActivationRequested: () -> SingleInstanceActivationResult,
    ) {
        val result =
            runCatching { onExistingInstanceActivationRequested() }
                .getOrElse { error ->
                    JvmLauncherSingleInstanceDebugLog.log(
                        "primary: activation handler failed: ${error.message}",
                    )
                    SingleInstanceActivationResult.Rejected
                }
        // An ACK is always followed by exactly 8 payload bytes, which the secondary reads; a NACK
        // carries no payload.
        if (result.acknowledged) {
            output.write(LauncherActivationCommand.Ack.wireByte)
            writeWindowHandlePayload(output, result.mainWindowHandleOrNull)
            JvmLauncherSingleInstanceDebugLog.log("primary: IPC v2 ACK sent")
        } else {
            output.write(LauncherActivationCommand.Nack.wireByte)
            JvmLauncherSingleInstanceDebugLog.log("primary: IPC v2 NACK sent")
        }
        output.flush()
    }

    /**
     * Fills the array from the last index backward, taking the low byte and shifting right 8 bits
     * each step, which gives big-endian order. ushr keeps the sign bit from filling in again. For
     * example, 0x1234 becomes 00 00 00 00 00 00 12 34, and null sends eight zeros.
     */
    private fun writeWindowHandlePayload(
        output: OutputStream,
        windowHandle: Long?,
    ) {
        val payload = ByteArray(WINDOW_HANDLE_PAYLOAD_SIZE)
        var remaining = windowHandle ?: 0L
        for (index in WINDOW_HANDLE_PAYLOAD_SIZE - 1 downTo 0) {
            payload[index] = (remaining and 0xFF).toByte()
            remaining = remaining ushr 8
        }
        output.write(payload)
    }

    /**
     * The first sleep gives a primary that has just taken the lock time to publish its port.
     */
    private fun notifyPrimaryInstance(portPath: Path) {
        Thread.sleep(SECONDARY_INITIAL_PORT_READ_DELAY_MS)
        val resolvedPort: Int? =
            run {
                var port: Int? = null
                JvmLauncherSingleInstanceDebugLog.log(
                    "secondary: reading activation.port from $portPath",
                )
                val deadlineNs = System.nanoTime() + SECONDARY_PORT_READ_BUDGET_NS
                while (System.nanoTime() < deadlineNs) {
                    // A missing file, a failed read or text that is not a number all count as "not
                    // written yet" and lead to another poll.
                    runCatching {
                        val text = Files.readString(portPath).trim()
                        if (text.isNotEmpty()) {
                            port = text.toInt()
                        }
                    }
                    if (port != null) {
                        break
                    }
                    val remainingNs = deadlineNs - System.nanoTime()
                    if (remainingNs <= 0L) break
                    // Waits 50 ms or whatever is left of the budget, whichever is less, but never
                    // less than 1 ms. For example, with 30 ms left it sleeps 30 ms.
                    val sleepMs =
                        minOf(
                            SECONDARY_RETRY_DELAY_MS,
                            TimeUnit.NANOSECONDS.toMillis(remainingNs).coerceAtLeast(1L),
                        )
                    Thread.sleep(sleepMs)
                }
                port
            }
        if (resolvedPort != null) {
            // Any reply, ACK or NACK, ends the attempts. Only ProtocolFailed retries, after waits
            // of 50, 100, and so on up to 400 ms, which adds up to 1,800 ms of waiting over 8
            // failures.
            repeat(SECONDARY_ACTIVATION_SEND_ATTEMPTS) { attemptIndex ->
                when (sendActivationProtocol(resolvedPort)) {
                    SecondaryActivationOutcome.Acknowledged -> {
                        JvmLauncherSingleInstanceDebugLog.log(
                            "secondary: IPC v2 ACK received on port $resolvedPort",
                        )
                        return
                    }
                    SecondaryActivationOutcome.NackReceived -> {
                        JvmLauncherSingleInstanceDebugLog.log(
                            "secondary: IPC v2 NACK received on port $resolvedPort",
                        )
                        return
                    }
                    SecondaryActivationOutcome.ProtocolFailed ->
                        Thread.sleep(
                            SECONDARY_RETRY_DELAY_MS * (attemptIndex + 1L),
                        )
                }
            }
            JvmLauncherSingleInstanceDebugLog.log(
                "secondary: IPC v2 failed after $SECONDARY_ACTIVATION_SEND_ATTEMPTS attempts",
            )
        } else {
            JvmLauncherSingleInstanceDebugLog.log(
                "secondary: activation.port missing or unreadable",
            )
        }

        // Reached when no port could be read or when every attempt failed. The result is only
        // logged.
        val win32Revealed =
            JvmLauncherExistingInstanceWindowActivator.tryRevealExistingLauncherWindow(
                null,
                LauncherApplicationMetadata.DISPLAY_NAME,
            )
        JvmLauncherSingleInstanceDebugLog.log(
            "secondary: Win32 fallback reveal=$win32Revealed (does not set Compose visible)",
        )
    }

    /**
     * ProtocolFailed covers refused or timed-out connects, read timeouts, end of stream,
     * unexpected bytes and any other exception.
     */
    private enum class SecondaryActivationOutcome {
        Acknowledged,
        NackReceived,
        ProtocolFailed,
    }

    /**
     * Each attempt uses a new connection. Any exception, such as a connect timeout after 500 ms or
     * a read timeout after 2,000 ms, becomes ProtocolFailed through getOrDefault.
     */
    private fun sendActivationProtocol(resolvedPort: Int): SecondaryActivationOutcome =
        runCatching {
            Socket().use { socket ->
                socket.connect(
                    InetSocketAddress(LOOPBACK_ADDRESS, resolvedPort),
                    SECONDARY_CONNECT_TIMEOUT_MS,
                )
                socket.soTimeout = ACTIVATION_SOCKET_SO_TIMEOUT_MS
                val input = socket.getInputStream()
                val output = socket.getOutputStream()
                output.write(LauncherActivationCommand.Hello.wireByte)
                output.flush()
                val readyByte = input.read()
                // A read of -1 at end of stream also fails this check.
                if (readyByte != LauncherActivationCommand.Ready.wireByte) {
                    return@use SecondaryActivationOutcome.ProtocolFailed
                }
                output.write(LauncherActivationCommand.ActivateLegacy.wireByte)
                output.flush()
                when (input.read()) {
                    LauncherActivationCommand.Ack.wireByte -> {
                        // The payload is read off the stream but its value is not used.
                        readWindowHandlePayload(input)
                        SecondaryActivationOutcome.Acknowledged
                    }
                    LauncherActivationCommand.Nack.wireByte ->
                        SecondaryActivationOutcome.NackReceived
                    else -> SecondaryActivationOutcome.ProtocolFailed
                }
            }
        }.getOrDefault(SecondaryActivationOutcome.ProtocolFailed)

    /**
     * Loops because a single read may return fewer than 8 bytes, and stops quietly at end of
     * stream.
     */
    private fun readWindowHandlePayload(input: InputStream) {
        val payload = ByteArray(WINDOW_HANDLE_PAYLOAD_SIZE)
        var offset = 0
        while (offset < WINDOW_HANDLE_PAYLOAD_SIZE) {
            val read = input.read(payload, offset, WINDOW_HANDLE_PAYLOAD_SIZE - offset)
            if (read == -1) return
            offset += read
        }
    }
}
