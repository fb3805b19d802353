/*
 * Supplies the JVM host-process probe by handing each check to the Windows-specific probe.
 */
package com.vc.launcher.process

import com.vc.launcher.process.windows.WindowsVcPosHostProcessProbe

internal class JvmVcPosHostProcessProbe : VcPosHostProcessProbe {

    override fun isHostProcessRunning(): Boolean =
        WindowsVcPosHostProcessProbe.isVcPosHostProcessRunning()
}
