/*
 * Sends FlowMVI store logging to LauncherLogger. Each StoreLogLevel maps to the matching severity,
 * and nothing is logged while launcher debug logging is off.
 */
package com.vc.launcher.logging

import pro.respawn.flowmvi.logging.StoreLogLevel
import pro.respawn.flowmvi.logging.StoreLogger

/** FlowMVI pipeline logging — suppressed unless launcher debug logging is enabled. */
class LauncherStoreLogger : StoreLogger {

    override fun log(level: StoreLogLevel, tag: String?, message: () -> String) {
        // This check comes before message(), so suppressed entries never build their text.
        if (!isLauncherDebugLoggingEnabled()) {
            return
        }
        // Untagged store messages are logged under FlowMVI.
        val t = tag ?: "FlowMVI"
        val msg = message()
        when (level) {
            StoreLogLevel.Trace -> LauncherLogger.v(t) { msg }
            StoreLogLevel.Debug -> LauncherLogger.d(t) { msg }
            StoreLogLevel.Info -> LauncherLogger.i(t) { msg }
            StoreLogLevel.Warn -> LauncherLogger.w(t) { msg }
            StoreLogLevel.Error -> LauncherLogger.e(t) { msg }
        }
    }
}
