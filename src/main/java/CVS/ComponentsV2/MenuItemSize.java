/*
 * Two size choices for a section; SMALL gives 4-row scroll arrows, LARGE 7.
 */
package CVS.ComponentsV2;

public enum MenuItemSize {
	SMALL, LARGE
}
