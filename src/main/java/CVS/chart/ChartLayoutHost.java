package CVS.chart;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Rectangle;

/**
 * Host that lays out a chart and exposes its component, bounds, insets, position, last value,
 * value range and layout helpers.
 */
public interface ChartLayoutHost {

	void requestRepaint();

	void revalidate();

	void updateLayout();

	Component getComponent();

	Rectangle getBounds();

	Insets getInsets();

	int getX();

	int getWidth();

	int getY();

	double getLastValue();

	double getMin();

	double getMax();

	Refreshable getRefreshable();

	LayoutRects getLayoutRects();

	SizeProvider getSizeProvider();

	FontSizeController getFontSizeController();
}
