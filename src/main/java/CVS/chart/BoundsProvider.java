package CVS.chart;

import java.awt.Rectangle;

/**
 * Supplies bounds, position, size and a float scale.
 */
public interface BoundsProvider {
	Rectangle getBounds();
	double getX();
	double getY();
	int getWidth();
	int getHeight();
	float getScale();
}
