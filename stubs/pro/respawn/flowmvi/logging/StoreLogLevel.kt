// Stand-in for the FlowMVI library, which no registry here serves: the levels that
// com.vc.launcher.logging.LauncherStoreLogger maps.
package pro.respawn.flowmvi.logging

enum class StoreLogLevel {
    Trace,
    Debug,
    Info,
    Warn,
    Error,
}
