package CVS.ui.options;

/**
 * Color slot type.
 */
public enum ColorSlot {
    /**
     * Chooses which colour a setting applies to: foreground or background.
     */
    FORE,
    BACK;

    ColorSlot() {
    }
}
