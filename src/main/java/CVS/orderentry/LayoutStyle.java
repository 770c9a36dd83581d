/*
 * Picks whether the quantity panel shows its unit selector or only the field.
 */
package CVS.orderentry;

public enum LayoutStyle
{
	COMPLETE	, SIMPLIFIED
}
