/*
 * Names the two horizontal sides, left and right.
 */
package CVS.r.i.order;

enum Side
{
	LEFT,RIGHT;
}
