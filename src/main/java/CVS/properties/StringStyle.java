/*
 * Display styles for string properties: default or inlined.
 */
package CVS.properties;

public enum StringStyle {
DEFAULT,
INLINED;
}
