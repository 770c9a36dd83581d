package CVS.chart;

import java.awt.Rectangle;

/**
 * Supplies the model, price range and pixel bounds that ChartScaleMapper converts between.
 */
public interface ChartScaleArea {
	public AbstractChart getModel();
	public RangeLimits getPriceRange();
	public Rectangle getBounds();
}
