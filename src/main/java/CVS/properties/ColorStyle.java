/*
 * Display styles for color properties: a plain swatch or inlined swatch buttons.
 */
package CVS.properties;

public enum ColorStyle {
DEFAULT,
INLINED
}
