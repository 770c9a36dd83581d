/*
 * Two constants: ALIGNEMENT_VERTICAL and ALIGNEMENT_HORIZONTAL.
 */
package CVS.ComponentsV2.splitpane;

public enum OrientationMode
{
	ALIGNEMENT_VERTICAL,
	ALIGNEMENT_HORIZONTAL
}
