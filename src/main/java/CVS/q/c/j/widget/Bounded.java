/*
 * Read-only geometry contract: integer position and size of a widget.
 */
package CVS.q.c.j.widget;

interface Bounded {
	public int getX();
	public int getY();
	public int getWidth();
	public int getHeight();
}
