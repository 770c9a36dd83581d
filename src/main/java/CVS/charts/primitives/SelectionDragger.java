/*
 * Handles dragging a HandledPoint onto a price bar. beginMove or beginResize sets the state. press
 * picks the bar under the cursor and sets up the PointIndicatorPainter, and paint draws that
 * indicator with an EdgeMarker whose side depends on where the press landed relative to the bar.
 * drop turns the bar's index and the marker side into a scaled x and a price y passed to
 * activateHandles. Pixel-to-bar mapping treats start padding as bar width, end padding as the gap,
 * and offset pixels as the left margin. setDataModel must come before press, because index lookup
 * reads the model's bars.
 */
package CVS.charts.primitives;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.chart.AbstractChart;
import CVS.chart.ChartDisplayOptions;
import CVS.chart.ChartPanelModel;
import CVS.chart.ChartSettings2;
import CVS.chart.ChartSettings3;
import CVS.chart.InteractionMode;
import CVS.chart.PointIndicatorPainter;
import CVS.chart.PriceBar;
import CVS.chart.drawing.HandledPoint;
import CVS.chart.gann.AbstractPrimitive;
import CVS.properties.Property;
import app.chart.popup.ChartColors;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

class SelectionDragger extends LifecycleObject {
	/**
	 * Holds one flag at a time: 0 is idle, 0x01 selection ended, 0x02 move, 0x04 resize. Each
	 * setter clears the state before setting its bit, and each check compares for equality.
	 */
	private int state;
	/**
	 * Set by a press in move state and cleared by drop, or by a press in any other state; paint
	 * draws only while it is true.
	 */
	private boolean dragging = false;
	private ChartSettings2 config;
	/**
	 * Package-visible because EdgeMarker reads its type bounds.
	 */
	PointIndicatorPainter renderer;
	private ChartCoordinates scale;
	private AbstractChart dataModel;
	private HandledPoint target;
	private EdgeMarker marker;
	private Point anchor;



	public SelectionDragger(ChartPanelModel panelModel, ChartSettings2 props,
			ChartCoordinates scale) {
		super();
		// This object owns the clone and releases it in release() or when setConfig replaces it.
		this.config = (ChartSettings2) props.clone();
		this.renderer = new PointIndicatorPainter(props);
		this.scale = scale;
		this.marker = new EdgeMarker(this);
		this.anchor = new Point();
	}

	@Override
	public void release() {
		if (isReleased2())
			return;
		renderer.release();
		config.release();
		dataModel = null;
	}

	public void beginMove(HandledPoint series) {
		target = series;
		setStateMove();
	}

	public void beginResize(HandledPoint series) {
		target = series;
		// Resize turns off the target's handles before entering resize state.
		target.deactivateHandles();
		setStateResize();
	}

	/**
	 * Answers from the state alone; the coordinates and the drawing object are not consulted.
	 */
	boolean canMove(int x, int y, AbstractPrimitive drawingObject) {
		return isStateMove();
	}

	boolean canResize(int x, int y, AbstractPrimitive drawingObject) {
		return isStateMove();
	}

	/**
	 * selectItemAt must run before updateRenderer, which reads the chosen bar back from the
	 * renderer. The press point is kept so paint can place the marker.
	 */
	boolean press(int x, int y) {
		if (isStateMove()) {
			selectItemAt(x);
			updateRenderer(x, y);
			anchor.setLocation(x, y);
			dragging = true;
			return true;
		} else {
			dragging = false;
			return false;
		}
	}

	/**
	 * In move state drop applies the value and ends in select-end; every other state returns false
	 * and changes nothing.
	 */
	boolean drop(int x, int y) {
		if (isStateMove()) {
			applyValue(x, y);
			dragging = false;
			setStateSelectEnd();
			return true;
		}
		if (isStateSelectEnd()) {
			return false;
		}
		if (isStateResize()) {
			return false;
		}
		if (isStateIdle()) {
			return false;
		}
		return false;
	}

	void paint(Graphics g, InteractionMode mode) {
		if (dragging) {
			// The indicator colour comes from the drawing settings' "Scroll" property, except in
			// SELECTION mode.
			Color color = (Color) config.getDrawing().getProperties()
					.getProperty("Scroll").getValue();
			if (mode == InteractionMode.SELECTION) {
				g.setColor(ChartColors.FOREGROUND);
			} else {
				g.setColor(color);
			}
			renderer.paint(g, mode,  scale.getStartPadding(),
					scale.getEndPadding());
			// The marker side is worked out again on each paint from the stored press point.
			updateMarker(anchor.x, anchor.y);
			marker.draw(g, mode);
		}
	}

	void onMouseEvent(AbstractPrimitive shape) {
		// Both branches together always leave the state idle, including from move.
		if (isStateMove())
			state = 0;
		resetState();
	}

	void onDataChanged(Vector seriesCollection) {
		if (isStateMove())
			state = 0;
		resetState();
	}

	public void setConfig(ChartSettings2 props) {
		// A null argument or a missing renderer leaves the current settings in place.
		if (props == null)
			return;
		if (renderer == null)
			return;
		ChartSettings2 oldValue = config;
		this.config = (ChartSettings2) props.clone();
		// The old settings are released only after the new clone is assigned.
		oldValue.release();
		ChartDisplayOptions xml = config.getChartModel();
		ChartSettings3 settings = config.getDrawing();
		String activeViewName = xml.getActiveDataView();
		Property scrollStyle = settings.getProperties().getProperty(
				"Scroll Outline");
		// The scroll outline is forced to Rectangular, and an "Area" or "Lines" active view is
		// switched to "Bars".
		scrollStyle.setValue("Rectangular");
		if (activeViewName.equals("Area")) {
			Property dataViewProp = xml.getSettings().getProperty(
					"Active DataView");
			dataViewProp.setValue("Bars");
			scrollStyle.setValue("Rectangular");
		} else if (activeViewName.equals("Lines")) {
			Property dataViewProp = xml.getSettings().getProperty(
					"Active DataView");
			dataViewProp.setValue("Bars");
			scrollStyle.setValue("Rectangular");
		}
		renderer.setContext(config);
	}

	void resetState() {
		// Returns to idle from any state except move.
		if (!isStateMove())
			state = 0;
	}

	void setDataModel(AbstractChart seriesCollection) {
		dataModel = seriesCollection;
	}

	private void selectItemAt(int i) {
		PriceBar item = null;
		int itemIndex = indexAt(i);
		// An index outside the bar list, including -1 from indexAt, clears the renderer's item to
		// null.
		if (itemIndex < dataModel.getBars().size() && itemIndex >= 0)
			item = dataModel.getBars().get(itemIndex);
		renderer.setItem(item);
	}

	private PriceBar currentItem() {
		return renderer.getItem();
	}

	public HandledPoint getTargetSeries() {
		return target;
	}

	private void setStateSelectEnd() {
		state = 0;
		state = state | 0x01;
	}

	private void setStateMove() {
		state = 0;
		state = state | 0x02;
	}

	private void setStateResize() {
		state = 0;
		state = state | 0x04;
	}

	private boolean isStateMove() {
		return state == 0x02;
	}

	private boolean isStateResize() {
		return state == 0x04;
	}

	private boolean isStateSelectEnd() {
		return state == 0x01;
	}

	private boolean isStateIdle() {
		return state == 0;
	}

	private void updateRenderer(int x, int y) {
		renderer.setDataModel(dataModel);
		Rectangle plotRect = scale.getPlotBounds();
		int leftMargin = scale.getOffsetPixels();
		// The renderer covers the plot minus the left offset: a plot at x 10, width 500 with
		// offset 30 gives x0 40, width 470.
		int x0 = plotRect.x + leftMargin;
		int y0 = plotRect.y;
		int width = plotRect.width - leftMargin;
		int height = plotRect.height;
		renderer.setBounds(x0, y0, width, height);
		renderer.setRange(scale.getMinValue(), scale.getMaxValue());
		PriceBar item = currentItem();
		if (item != null) {
			renderer.setItem(item);
			renderer.setVisible(true);
		}
	}

	private void updateMarker(int x, int y) {
		int itemX = (int) computeCoordinate();
		if (Double.isNaN(itemX))
			return;
		Point points = computeLowerPoint();
		if (points == null)
			return;
		int awtX0 = points.x;
		int awtX1 = points.y;
		points = computeUpperPoint();
		if (points == null)
			return;
		int awtY0 = points.x;
		int awtY1 = points.y;
		Rectangle r = renderer.getTypeBounds();
		// Above the bounds gives UPPER and below gives LOWER. Inside them, a point right of the
		// bar centre gives RIGHT, anchored at the last value's pixel y, and otherwise LEFT at the
		// first value's.
		if (y < r.y) {
			marker.setSide(MarkerSide.UPPER);
			marker.setAnchor(itemX, awtX0);
			return;
		}
		if (y > (r.y + r.height)) {
			marker.setSide(MarkerSide.LOWER);
			marker.setAnchor(itemX, awtX1);
			return;
		}
		if (x >= itemX + 1) {
			if (y >= r.y) {
				if (y <= (r.y + r.height)) {
					marker.setSide(MarkerSide.RIGHT);
					marker.setAnchor(itemX, awtY1);
					return;
				}
			}
		}
		if (x <= itemX) {
			if (y >= r.y) {
				if (y <= (r.y + r.height)) {
					marker.setSide(MarkerSide.LEFT);
					marker.setAnchor(itemX, awtY0);
					return;
				}
			}
		}
	}

	private void applyValue(int x, int y) {
		try {
			int i = -1;
			double coord0 = Double.NaN;
			double coord1 = Double.NaN;
			int itemWidth = scale.getStartPadding();
			int spanWidth = scale.getEndPadding();
			int offset = scale.getOffsetPixels();
			Rectangle deviceBounds = scale.getPlotBounds();
			HandledPoint point = null;
			point = target;
			if (point != null) {
				i = indexAt(x);
				// The x value is the bar's centre pixel: with width 8, gap 4, offset 20, plot x 0
				// and index 3, coord0 = 3*12 + 24 = 60 before scaling.
				int margin = offset + (itemWidth >> 1);
				coord0 = i * (itemWidth + spanWidth) + margin
						+ deviceBounds.x;
				coord0 = scale.toScaledValue(point.getXConvertionType(), (int) coord0);
				PriceBar item = currentItem();
				if (item != null) {
					MarkerSide side = marker.getSide();
					// The marker side selects the price: LOWER uses low, UPPER high, LEFT first,
					// RIGHT last.
					if (side == MarkerSide.LOWER) {
						coord1 = item.low;
					} else if (side == MarkerSide.UPPER) {
						coord1 = item.high;
					} else if (side == MarkerSide.LEFT) {
						coord1 = item.first;
					} else if (side == MarkerSide.RIGHT) {
						coord1 = item.last;
					}
				}
				// With no bar or an UNDEFINED side, coord1 comes from valueAtPoint's pixel, or
				// from pointCoordinate when that gives 0.0, and is then passed through toPercent.
				if (Double.isNaN(coord1)) {
					Double d = Double.valueOf(coord1);
					d = Double.valueOf(valueAtPoint(x, y));
					if (d.doubleValue() == 0.0)
						d = Double.valueOf(pointCoordinate(x));
					coord1 = scale.toPercent(point.getYConvertionType(), d
							.doubleValue());
				}
				// Handles are activated only when both values are numbers.
				if (!Double.isNaN(coord0)) {
					if (!Double.isNaN(coord1)) {
						point.activateHandles(coord0, coord1);
					}
				}
			}
		} catch (Exception e) {
			// Exceptions are reported here and not passed to the caller, so drop still returns
			// true.
			ErrorReporter.report(e, getClass());
		}
	}

	public void setValueIfValid(HandledPoint point, double x, double y) {
		if (!Double.isNaN(x)) {
			if (!Double.isNaN(y)) {
				point.activateHandles(x, y);
			}
		}
	}

	/**
	 * Returns the first value's pixel y when x is at or left of the bar centre, else the last
	 * value's.
	 */
	private double pointCoordinate(int x) {
		double coord = computeCoordinate();
		if (Double.isNaN(coord))
			return Double.NaN;
		Point points = computeUpperPoint();
		if (points == null)
			return Double.NaN;
		int x0 = points.x;
		int x1 = points.y;
		if (x <= coord)
			return x0;
		return x1;
	}

	/**
	 * Returns the high's pixel when y is at or above it, the low's pixel when y is at or below
	 * that, and 0.0 in between.
	 */
	private double valueAtPoint(int x, int y) {
		Point points = computeLowerPoint();
		if (points == null)
			return Double.NaN;
		int y0 = points.x;
		int y1 = points.y;
		if (y <= y0)
			return y0;
		if (y >= y1)
			return y1;
		return 0.0;
	}

	/**
	 * Maps the bar's high and low to pixel y, packed as Point(x = high's y, y = low's y).
	 */
	private Point computeLowerPoint() {
		Rectangle r = scale.getPlotBounds();
		double minValue = scale.getMinValue();
		double maxValue = scale.getMaxValue();
		PriceBar item = currentItem();
		if (item == null)
			return null;
		int x = r.y;
		int y = r.y + r.height;
		// Pixels per price unit: a plot at y 0, height 200 with min 100 and max 200 gives a = 2,
		// so a high of 150 maps to 200 - 100 = 100.
		double a = (y - x) / (maxValue - minValue);
		double value = item.high;
		final int x0 = y - (int) (a * (value - minValue));
		value = item.low;
		final int x1 = y - (int) (a * (value - minValue));
		return new Point(x0, x1);
	}

	/**
	 * Same mapping as computeLowerPoint, but for the first and last values.
	 */
	private Point computeUpperPoint() {
		PriceBar item = currentItem();
		if (item == null)
			return null;
		Rectangle r = scale.getPlotBounds();
		double minValue = scale.getMinValue();
		double maxValue = scale.getMaxValue();
		int x = r.y;
		int y = r.y + r.height;
		double a = (y - x) / (maxValue - minValue);
		double value = item.first;
		final int x0 = y - (int) (a * (value - minValue));
		value = item.last;
		final int x1 = y - (int) (a * (value - minValue));
		return new Point(x0, x1);
	}

	/**
	 * Returns the pixel x of the current bar's centre, or NaN with no bar.
	 */
	private double computeCoordinate() {
		int itemWidth = scale.getStartPadding();
		int spanWidth = scale.getEndPadding();
		Rectangle deviceBounds = scale.getPlotBounds();
		int itemX = -1;
		PriceBar item = currentItem();
		if (item == null)
			return Double.NaN;
		int margin = scale.getOffsetPixels()
				+ (itemWidth >> 1);
		int itemStep = itemWidth + spanWidth;
		int i = dataModel.getBars().indexOf(item);
		// The first bar is shifted left by half the gap: with width 8, gap 4 and offset 20, index
		// 0 gives 22 and index 2 gives 24 + 24 = 48.
		if (i == 0)
			itemX = margin + deviceBounds.x - (spanWidth >> 1);
		else
			itemX = margin + deviceBounds.x + i * itemStep;
		return itemX;
	}

	private int indexAt(int x) {
		int min = 0;
		int max = 0;
		int margin = 0;
		int itemX = x;
		int itemWidth = scale.getStartPadding();
		int spanWidth = scale.getEndPadding();
		margin = scale.getOffsetPixels()
				+ (itemWidth >> 1);
		Rectangle deviceBounds = scale.getPlotBounds();
		int itemStep = itemWidth + spanWidth;
		// Example: x 50, margin 24, step 12 gives i = 2, min 22, max 33; 50 > 33, so i becomes 3.
		int i = (itemX - margin - deviceBounds.x)
				/ itemStep;
		min = i * itemStep - (spanWidth >> 1);
		max = (i + 1) * itemStep - (spanWidth >> 1) - 1;
		if (itemX < min)
			i--;
		else if (itemX > max)
			i++;
		int itemCount = dataModel.getBars().size();
		// An index past the last bar returns -1; a negative index is returned unchanged.
		if (i >= itemCount)
			return -1;
		return i;
	}
}
