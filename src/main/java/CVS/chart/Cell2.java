/*
 * Contract for a rectangular cell inside a panel. Each mouse method takes panel coordinates plus
 * the panel's origin. A true result means the cell took the event, and the panel's loops then stop
 * offering it to later cells.
 */
package CVS.chart;

import java.awt.Graphics2D;

interface Cell2 {
	void release();
	int getX();
	int getY();
	int getWidth();
	int getHeight();
	boolean updateHover(int x, int y, int originX, int originY);
	boolean updatePress(int x, int y, int originX, int originY);
	boolean handleDrag(int x, int y, int originX, int originY);
	boolean handleRelease(int x, int y, int originX, int originY);
	boolean handleWheel(int x, int y, int originX, int originY, int wheelRotation);
	boolean consumeChange();
	boolean handleClick(int x, int y, int originX, int originY);
	boolean handleDoubleClick(int x, int y, int originX, int originY);
	boolean handleContextClick(int x, int y, int originX, int originY);
	void paint(Graphics2D g, InteractionMode mode, int originX, int originY);
}
