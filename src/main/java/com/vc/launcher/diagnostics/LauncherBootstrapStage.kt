package com.vc.launcher.diagnostics

/** Bootstrap stages; [logKey] is the label written into stage log lines. */
enum class LauncherBootstrapStage(val logKey: String) {
    /**
     * The logKey strings appear in log files; renaming one changes what existing log readers
     * match.
     */
    SingleInstanceGate("single_instance_gate"),
    WindowsAutostart("windows_autostart"),
    ElevationProbe("elevation_probe"),
    SchTasksValidate("schtasks_validate"),
    HkcuRepair("hkcu_repair"),
    UacElevation("uac_elevation"),
    JnaWarmUp("jna_warm_up"),
}
