/*
 * Maps single-instance activation messages to their one-byte wire codes and back.
 */
package com.vc.launcher.process

internal enum class LauncherActivationCommand(
    val wireByte: Int,
) {
    ActivateLegacy(1),
    Hello(2),
    Ready(3),
    Ack(4),
    Nack(5),
    ;

    companion object {
        /**
         * Returns null for any code outside 1 to 5, such as 0 or 6.
         */
        fun fromWireByte(wireByte: Int): LauncherActivationCommand? =
            entries.firstOrNull { it.wireByte == wireByte }
    }
}
