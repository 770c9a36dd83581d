package CVS.workspace;

/**
 * Whether a SettingsFileChooser picks a file to write (export) or to read (import).
 */
enum FileChooserMode {
    SAVE,
    LOAD
}
