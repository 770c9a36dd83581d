/*
 * Display styles for integer properties: default or inlined.
 */
package CVS.properties;

public enum IntStyle {
DEFAULT,
INLINED;
};
