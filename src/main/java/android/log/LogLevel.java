package android.log;

/**
 * The lowest level that {@link L} still writes; set through Settings.logLevel.
 */
public enum LogLevel {
    /**
     * L compares ordinals, so keep these from lowest to highest.
     */
    LogLevel_Debug,
    LogLevel_Info,
    LogLevel_Warning,
    LogLevel_Error
}
