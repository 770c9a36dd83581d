/*
 * Two constants naming the horizontal and vertical layout axes.
 */
package CVS.q.c.d.b.pager;

public enum Orientation{
	HORIZONTAL,
	VERTICAL
}
