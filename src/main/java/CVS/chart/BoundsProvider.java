package CVS.chart;

import java.awt.Rectangle;

/**
 * Supplies the bounds, value range, vertical offsets and fitted label font size of a price scale.
 */
public interface BoundsProvider {
	Rectangle getBounds();
	double getMinValue();
	double getMaxValue();
	int getTopOffset();
	int getBottomOffset();
	float getFittedFontSize();
}
