/*
 * Enum with two constants, FORE and BACK, and no behaviour.
 */
package CVS.ui.options;

public enum LayerOrder {
   FORE,
   BACK;
}
