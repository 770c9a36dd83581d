package CVS.chart;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Rectangle;

/**
 * Host that lays out a chart and exposes its component, bounds, insets, margins, scales, zoom and
 * layout helpers.
 */
public interface ChartLayoutHost {

	void layout();

	void updateBounds();

	void repaintAll();

	Component getComponent();

	Rectangle getBounds();

	Insets getInsets();

	int getLeftMargin();

	int getRightMargin();

	int getTopMargin();

	double getScaleX();

	double getScaleY();

	double getZoom();

	Refreshable getRefresher();

	LayoutRects getRects();

	SizeProvider getSizes();

	FontSizeController getFontController();
}
