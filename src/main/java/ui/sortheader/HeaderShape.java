package ui.sortheader;

import CVS.ComponentsV2.SortOrder3;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

 /** Base class for shapes.  */
abstract class HeaderShape {

	/**
	 * Shared outline for subclasses to build and draw; created once per shape and never replaced.
	 */
	protected final GeneralPath path = new GeneralPath();

	/**
	 * Create a new HeaderShape object.
	 */
	public HeaderShape() {
	}

	/**
	 * Paint the object
	 *
	 * @param size a Dimension object.
	 * @param g2d the graphics to paint on.
	 */
	abstract void paint(Dimension size, Graphics2D g2d);

	/**
	 * Returns the style of this shape.
	 *
	 * @return SortOrder3
	 */
	abstract SortOrder3 getStyle();
}
