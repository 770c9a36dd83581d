/*
 * Role value that applyColorMode passes down to the quote and book panels.
 */
package CVS.instrument.view;

public enum ColorRole {
    FORE, BACK
}
