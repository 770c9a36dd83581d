/*
 * Two focus states: FORE runs live account monitoring and BACK pauses it.
 */
package CVS.trading.summary;

public enum FocusState {
    FORE,
    BACK;
}
