package com.vc.launcher.branding

/**
 * Идентификаторы/имена артефактов, ключей реестра и путей установки Windows-пакета `VcLauncher`.
 */
object LauncherApplicationMetadata {
    /** Отображаемое имя приложения. */
    const val DISPLAY_NAME: String = "VcLauncher"

    /**
     * Executable file name, derived as DISPLAY_NAME plus ".exe", so it is "VcLauncher.exe".
     */
    const val EXECUTABLE_FILE_NAME: String = "VcLauncher.exe"

    /** Сегмент каталога установки. */
    const val INSTALL_DIRECTORY_SEGMENT: String = DISPLAY_NAME

    /** Вложенный подкаталог исполняемых файлов приложения. */
    const val APP_NESTED_DIRECTORY_SEGMENT: String = "app"

    /** Подстрока поля DisplayName в записи удаления. */
    const val UNINSTALL_DISPLAY_NAME_SUBSTRING: String = DISPLAY_NAME

    /** Имя каталога продукта хоста `VC POS`. */
    const val VC_POS_HOST_PRODUCT_SEGMENT: String = "VC POS"

    /** Дополнительная подстрока DisplayName для поиска установленного хоста. */
    const val UNINSTALL_DISPLAY_NAME_SUBSTRING_ALT: String = VC_POS_HOST_PRODUCT_SEGMENT

    /**
     * Resolves to "VC POS.exe". The space in the name means command lines that pass it need
     * quoting.
     */
    const val VC_POS_HOST_WINDOWS_EXECUTABLE_IMAGE_NAME: String = "$VC_POS_HOST_PRODUCT_SEGMENT.exe"

    /** Имя запланированной задачи автозапуска с повышенными правами. */
    const val ELEVATED_AUTOSTART_TASK_NAME: String = "${DISPLAY_NAME}ElevatedAutostart"

    /** Имя строки реестра HKCU Run. */
    const val HKCU_RUN_ENTRY_NAME: String = DISPLAY_NAME

    /**
     * Expands to HKCU\Software\VcLauncher. Each double backslash is the Kotlin escape for a single
     * separator.
     */
    const val HKCU_SOFTWARE_REG_KEY: String = "HKCU\\Software\\$DISPLAY_NAME"

    /** Имя значения реестра с абсолютным путём bootstrap.exe для автозапуска с повышенными правами. */
    const val ELEVATED_BOOTSTRAP_EXE_PATH_VALUE_NAME: String = "ElevatedBootstrapExePath"

    /** Имя значения реестра с версией схемы регистрации bootstrap-автозапуска. */
    const val HKCU_AUTOSTART_BOOTSTRAP_SCHEMA_VALUE_NAME: String =
        "AutostartBootstrapSchemaVersion"

    /**
     * Taken from VcLauncherVersionCatalog, so change the value there and not here. It must stay a
     * compile-time Int to remain const.
     */
    const val WINDOWS_AUTOSTART_BOOTSTRAP_SCHEMA_VERSION: Int =
        VcLauncherVersionCatalog.WINDOWS_AUTOSTART_BOOTSTRAP_SCHEMA_VERSION

    /** Версия пакета приложения `VcLauncher`. */
    const val PACKAGE_VERSION: String = VcLauncherVersionCatalog.PACKAGE_VERSION

    /**
     * Повысить уровень итерации bootstrap/registration даже при стабильном PACKAGE_VERSION.
     */
    const val FORCE_WINDOWS_BOOTSTRAP_REPAIR_ENV: String =
        "VC_LAUNCHER_FORCE_BOOTSTRAP_REPAIR"

    /**
     * Оставить elevation intent для supervisor-а, но вернуться к legacy direct relaunch.
     */
    const val SKIP_ELEVATED_SCHEDULED_TASK_DELEGATION_ENV: String =
        "VC_LAUNCHER_SKIP_ELEVATED_DELEGATION"

    /**
     * Bootstrap writes its own log, kept apart from launcher.log.
     */
    const val WINDOWS_BOOTSTRAP_LOG_FILE_NAME: String = "bootstrap.log"

    /**
     * Launcher log file name, kept distinct from bootstrap.log.
     */
    const val WINDOWS_LAUNCHER_LOG_FILE_NAME: String = "launcher.log"
}
