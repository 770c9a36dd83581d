/*
 * Kinds of series an options view can list: puts, calls, futures, and strike rows of calls or
 * puts.
 */
package CVS.ui.options;

public enum SeriesKind {
    Put,
    Call,
    Futures,
    STRIKES_CALLS,
    STRIKES_PUTS
}
