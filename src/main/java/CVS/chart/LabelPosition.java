/*
 * Where a label sits relative to its owner, with no-collision variants.
 */
package CVS.chart;

public enum LabelPosition
{
	LEFT_OF_OWNER,
	RIGHT_OF_OWNER,
	BELLOW_OWNER,
	ABOVE_OWNER,

    LEFT_OF_OWNER_NO_COLLISION,
    RIGHT_OF_OWNER_NO_COLLISION,
    BELLOW_OWNER_NO_COLLISION,
    ABOVE_OWNER_NO_COLLISION,
}
