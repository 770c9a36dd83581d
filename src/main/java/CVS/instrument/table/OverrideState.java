/*
 * Three-value enum of override states, with no fields or behaviour.
 */
package CVS.instrument.table;

public enum OverrideState {
    NONE,
    INHERITED,
    EDITED
}
