/*
 * Builds stage strings such as "[stage=jna_warm_up] enter — detail". An empty detail drops the
 * dash suffix. Writing the string is left to the caller.
 */
package com.vc.launcher.diagnostics

object LauncherBootstrapStageLog {
    fun enter(stage: LauncherBootstrapStage, detail: String = ""): String {
        val base = "[stage=${stage.logKey}] enter"
        return if (detail.isEmpty()) base else "$base — $detail"
    }

    fun exit(stage: LauncherBootstrapStage, detail: String = ""): String {
        val base = "[stage=${stage.logKey}] exit"
        return if (detail.isEmpty()) base else "$base — $detail"
    }
}
