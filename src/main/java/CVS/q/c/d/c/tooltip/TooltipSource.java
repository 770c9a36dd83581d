/*
 * Lets a region report whether a point hits it and what tooltip text it gives there.
 */
package CVS.q.c.d.c.tooltip;

public interface TooltipSource
{
	String textAt(int x, int y);
	boolean hitTest(int x, int y);
	
}
