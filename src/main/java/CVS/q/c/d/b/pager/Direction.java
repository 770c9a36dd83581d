package CVS.q.c.d.b.pager;

/**
 * This enum is used to determine in which direction scrolling is to be done.
 */
public enum Direction{
	PREVIOUS,
	NEXT,
	/**
	 * Means no scroll offset; getOrigin treats it exactly like PREVIOUS.
	 */
	DEFAULT
}
