/*
 * Direction of a position, either long or short.
 */
package CVS.q.c.r.b.cache;

public enum PositionSide {
	LONG, SHORT
}
