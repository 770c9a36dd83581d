/*
 * Display styles for boolean properties, which BoolProperty maps to a checkbox or a switch button.
 */
package CVS.properties;

public enum BoolStyle {
CHECKBOX,
SWITCH,
INLINED
}
