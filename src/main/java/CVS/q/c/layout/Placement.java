package CVS.q.c.layout;

/**
 * This enumeration declares the different 
 * zoning we allow in our layer stacks.
 */
public enum Placement
{
	/**
	 * LayerStack paints each value separately and keeps one input handler per value.
	 */
	ON_THE_CANVAS,
	ON_THE_CHART,
	ON_THE_TOP

}
