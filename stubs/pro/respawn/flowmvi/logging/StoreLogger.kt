// Stand-in for the FlowMVI library, which no registry here serves: only the member that
// com.vc.launcher.logging.LauncherStoreLogger overrides.
package pro.respawn.flowmvi.logging

interface StoreLogger {
    fun log(level: StoreLogLevel, tag: String?, message: () -> String)
}
