/*
 * Paints a highlight outline around one selected price item on a chart whose active data view is
 * bars, candles or point-and-figure, reading colours and sizes from the chart settings held by the
 * context. Callers feed state through setRange, setItem, setBounds and setDataModel, and most of
 * these mark the painter dirty. paint then dispatches on the view name and on the "Scroll Outline"
 * setting to either a shape-hugging variant or a rectangular variant. The rectangular variants,
 * and the point-and-figure path, record the outline extents in per-view rectangles that
 * getTypeBounds hands back. The view name is read when the painter is built and again on
 * setContext, and both times the painter is left hidden until setVisible(true) is called.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import app.chart.popup.ChartColors;
import CVS.chart.renderer.BarRenderer2;
import CVS.chart.renderer.BarSize;
import CVS.chart.renderer.BarsDataView;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Objects;

/**
 * Class responsible for paint point indicator.
 *
 */
public class PointIndicatorPainter extends LifecycleObject {

	/**
	 * Source of the chart model, which gives the active view and the per-view settings, and of the
	 * drawing properties such as the background, the scroll colour and the scroll width;
	 * setContext replaces it and release clears it.
	 */
	private ChartSettings2 context;
	/**
	 * Either "Bars", "Candles" or "Points And Figure", or null when the active view is anything
	 * else; null turns every setter guard and paint into a no-op.
	 */
	private String indicatorName;
	/**
	 * Together with rangeMax this maps values to pixels as len = bounds.height / (rangeMax -
	 * rangeMin); for example, a height of 200 over 100..150 gives 4 pixels per unit.
	 */
	private double rangeMin;	//chart range min
	private double rangeMax;	//chart range max
	/**
	 * The selected item; its position in the plotted list fixes the x coordinate of the highlight.
	 */
	private PriceBar item;
	/**
	 * Copied from the latest paint call; candleWidth + barSpacing is the horizontal pitch between
	 * adjacent items.
	 */
	private int candleWidth;
	private int barSpacing;
	/**
	 * Starts true, but the constructor and refreshIndicatorName set it to false whenever a
	 * supported view is found, so an explicit setVisible(true) is needed before anything draws.
	 */
	private boolean visible = true;
	/**
	 * Plot area of the parent window: x origin, top edge and height for the value-to-pixel scale;
	 * it is allocated only when the view name is non-null.
	 */
	private Rectangle bounds;
	/**
	 * Outline extents of the last point-and-figure highlight, grown to include the scroll rings.
	 */
	private Rectangle pointFigureBounds;
	/**
	 * Set by the setters; paint draws only while it is true, and paintBars clears it after it has
	 * drawn.
	 */
	private boolean dirty;
	private AbstractChart dataModel;
	/**
	 * Bar renderer used by the rectangular bars variant to get the bar insets for a size and to
	 * redraw the bar itself.
	 */
	private BarRenderer2 layout;
	/**
	 * Outline extents of the last rectangular bar highlight, including the scroll rings.
	 */
	private Rectangle barBounds;
	/**
	 * Outline extents of the last rectangular candle highlight, including the scroll rings.
	 */
	private Rectangle candleBounds;


	/**
	 * Reads the view name from the context, so context must be non-null here; the rectangles are
	 * allocated only for a supported view, otherwise bounds stays null, while layout is always
	 * created.
	 */
	public PointIndicatorPainter(ChartSettings2 context) {
		this.context = context;
		indicatorName = readIndicatorName();
		if (indicatorName != null) {
			bounds = new Rectangle();
			pointFigureBounds= new Rectangle();
			barBounds = new Rectangle();
			candleBounds = new Rectangle();
			visible = false;
		}
		layout = new BarRenderer2();
	}

	/**
	 * Stored only for a supported view, because the painting code uses these values only when a
	 * name is present.
	 */
	public void setRange(double min, double max) {
		if (indicatorName != null) {
			this.rangeMin = min;
			this.rangeMax = max;
			dirty = true;
		}
	}

	/**
	 * Set the bar.
	 */
	public void setItem(PriceBar item) {
		// Ignored when no supported view is active; otherwise the item is replaced and a repaint
		// is requested.
		if (indicatorName != null) {
			this.item = item;
			dirty = true;
		}
	}

	/**
	 * Set the parent window bounds.
	 */
	public void setBounds(int x, int y, int w, int h) {
		// The guard is needed because bounds is allocated only when a view name exists; dirty is
		// raised in both cases.
		if (indicatorName != null) {
			bounds.setBounds(x, y, w, h);
		}
		dirty = true;
	}

	/**
	 * Paint method.
	 */
	public void paint(Graphics gg, InteractionMode mode, int candleWidth, int barSpacing) {
		// All three conditions must hold; the width and spacing are stored in fields first because
		// the painter methods read them from there rather than from parameters.
		if (dirty && visible && indicatorName != null) {
			this.candleWidth = candleWidth;
			this.barSpacing = barSpacing;
			paintIndicator(gg, mode);
		}
	}

	/**
	 * Returns the outline rectangle of the current view as last set by painting; indicatorName
	 * must be non-null, because equals is called on it.
	 */
	public Rectangle getTypeBounds() {
		if (indicatorName.equals("Candles")) {
			return candleBounds;
		} else if (indicatorName.equals("Bars")) {
			return barBounds;
		} else if (indicatorName.equals("Points And Figure")) {
			return pointFigureBounds;
		}
		return null;
	}

	/**
	 * Get the selected <code>Bar</code>.
	 */
	public PriceBar getItem() {
		return item;
	}

	/**
	 * Paint a point indicator of the Item
	 * Depends on selected Active Data View.
	 */
	private void paintIndicator(Graphics gg, InteractionMode mode) {
		// The outline style is read on every paint: "Shape" traces the figure and "Rectangular"
		// boxes it, while any other value draws nothing; point-and-figure uses the same routine
		// for both styles.
		String outlineColor = (String)context.getDrawing().getProperties().getProperty("Scroll Outline").getValue();
		if (indicatorName.equals("Candles")) {
			if (outlineColor.equals("Shape")) {
				paintCandles(gg, mode);
			} else if (outlineColor.equals("Rectangular")) {
				paintCandlesInRectangle(gg, mode);
			}
		} else if (indicatorName.equals("Bars")) {
			if (outlineColor.equals("Shape")) {
				paintBars(gg, mode);
			} else if (outlineColor.equals("Rectangular")) {
				paintBarsInRectangle(gg, mode);
			}
		} else if (indicatorName.equals("Points And Figure")) {
			if (outlineColor.equals("Rectangular") || outlineColor.equals("Shape")) {
				paintPointFigure(gg, mode);
			}
		}
	}

	/**
	 * Paint method for Bars.
	 *
	 */
	private void paintBars(Graphics gg, InteractionMode mode) {
		// Traces a bar with a scroll-coloured outline of scrollWidth nested rings that follows the
		// stick and the open and close ticks, with a separate geometry for each bar size.
		if (item == null || dataModel == null) {
			return;
		}

		// A NaN point value means the item has nothing to highlight, so drawing stops before any
		// setting is read.
		Double pointValue = dataModel.getPointValue(item);
		if (Double.isNaN(pointValue)) {
			return;
		}

		try {
			ChartDisplayOptions dispOpt = context.getChartModel();
			ChartSettings3 sett = context.getDrawing();
			PropertyContainer pc = sett.getProperties();
			PropertyContainer pcArray = dispOpt.getViewSettings("Bars");

			// Number of nested outline rings; in each loop below, iteration i draws one ring that
			// lies i pixels further out than the first.
			int scrollWidth = (Integer)pc.getProperty("Scroll Width").getValue();

			Color colCol = (Color)pcArray.getProperty("High Bar Color").getValue();
			Color colTis = (Color)pcArray.getProperty("Low Bar Color").getValue();

			Color scrollCol = (Color)sett.getProperties().getProperty("Scroll").getValue();
			// A bar colour that equals the outline colour is darkened, so the bar stays
			// distinguishable from its own highlight.
			if (colCol.equals(scrollCol)) colCol = ColorUtil.darken(colCol);
			if (colTis.equals(scrollCol)) colTis = ColorUtil.darken(colTis);

			// Selection mode overrides every colour with the single foreground colour.
			if(mode == InteractionMode.SELECTION) {
				colCol = ChartColors.FOREGROUND;
				colTis = ChartColors.FOREGROUND;
				scrollCol = ChartColors.FOREGROUND;
			}

			ObjectListView data = this.dataModel.getStartTime().getPlotModel();
			if (data == null) {
				return;
			}

			// An item that is not in the plotted list (index -1) produces no drawing and leaves
			// dirty set.
			int index = data.indexOf(item);
			if (index < 0) {
				return;
			}

			// Column centre: for example, bounds.x 10, candleWidth 6, barSpacing 3 and index 4
			// give 10 + 9 * 4 + 3 = 49.
			int x = bounds.x + (candleWidth + barSpacing) * index + (candleWidth >> 1);
			int topY = bounds.y;
			int bottomY = bounds.y + bounds.height;

			// Pixels per value unit, used by every y conversion below.
			double len = (double)(bottomY - topY) / (rangeMax - rangeMin);

			BarSize barSize = BarsDataView.getBarSize(pcArray);

			// SCALABLE bars get 4 + barSpacing, for example 7 when barSpacing is 3; every other
			// size gets 3. Only the SCALABLE branch below tests this value.
			int scalableBarWidth = 0;

			if (barSize == BarSize.SCALABLE) {
				scalableBarWidth = 4 + barSpacing;
			} else {
				scalableBarWidth = 3;
			}

			double hi = dataModel.getHighValue(item);
			double lo = dataModel.getLowValue(item);
			double op = dataModel.getOpenValue(item);
			double cl = dataModel.getCloseValue((Object) item);

			// The extremes are taken over all four values, so the drawn range still covers the
			// open and close when they lie outside the reported high and low.
			double realHi = MathUtil.maxIgnoringNaN(hi, op, cl, lo);
			double realLo = MathUtil.minIgnoringNaN(lo, op, cl, hi);
			// Values map upward from bottomY: bottomY 300, rangeMin 100, len 4 and an open of 120
			// give 300 - 80 = 220.
			int opY = bottomY - (int)((op - rangeMin) * len);
			int clY = bottomY - (int)((cl - rangeMin) * len);

			int realHiY = bottomY - (int)((realHi - rangeMin) * len);
			int realLoY = bottomY - (int)((realLo - rangeMin) * len);

			// Skips drawing when neither end of the range falls inside the plot area, which also
			// leaves dirty set.
			if ((bounds.contains(x, realLoY) || bounds.contains(x, realHiY))) {
				GraphicsState stateFigure = getColorizer();
				// A falling bar (open above close) takes the low colour; a colour from the plot's
				// graphics state overrides either choice.
				Color c = op > cl ? colTis : colCol;
				// setting another color for bar
				if (stateFigure.colorFor(item) != null) {
					c = stateFigure.colorFor(item);
				}
				gg.setColor(c);
				// Small size: a three-pixel stick with one-pixel gaps at its ends, a ring from x-2
				// to x+2 that widens by one pixel per iteration, then a left open tick and a right
				// close tick, each with its own partial outline.
				if (barSize == BarSize.SMALL) {				// Small
					gg.drawLine(x - 1, realLoY + 1, x - 1, realHiY - 1);
					gg.drawLine(x, realLoY + 1, x, realHiY - 1);
					gg.drawLine(x + 1, realLoY + 1, x + 1, realHiY - 1);
					gg.setColor(scrollCol);
					for (int i = 0; i < scrollWidth; i++) {
						gg.drawLine(x - 2 - i, realHiY - 2 - i, x + 2 + i, realHiY - 2 - i);
						gg.drawLine(x - 2 - i, realLoY + 2 + i, x + 2 + i, realLoY + 2 + i);
						gg.drawLine(x - 2 - i, realHiY - 2 - i, x - 2 - i, realLoY + 2 + i);
						gg.drawLine(x + 2 + i, realHiY - 2 - i, x + 2 + i, realLoY + 2 + i);
					}
					gg.setColor(c);

					// A bar without an open value gets no left tick and no outline for it.
					if (! Double.isNaN(op)) {
						gg.drawLine(x - 3, opY - 1, x, opY - 1);
						gg.drawLine(x - 3, opY, x, opY);
						gg.drawLine(x - 3, opY + 1, x, opY + 1);
						gg.setColor(scrollCol);
						for (int i = 0; i < scrollWidth; i++) {
							gg.drawLine(x - 4 - i, opY - 1 - i, x - 4 - i, opY + 1 + i);
							gg.drawLine(x - 4 - i, opY - 2 - i, x - 2 - i, opY - 2 - i);
							gg.drawLine(x - 4 - i, opY + 2 + i, x - 2 - i, opY + 2 + i);
						}
					}

					// The close tick is always drawn, pointing right from the stick.
					gg.setColor(c);
					gg.drawLine(x + 3, clY - 1, x, clY - 1);
					gg.drawLine(x + 3, clY, x, clY);
					gg.drawLine(x + 3, clY + 1, x, clY + 1);
					gg.setColor(scrollCol);
					for (int i = 0; i < scrollWidth; i++) {
						gg.drawLine(x + 4 + i, clY - 1 - i, x + 4 + i, clY + 1 + i);
						gg.drawLine(x + 2 + i, clY - 2 - i, x + 4 + i, clY - 2 - i);
						gg.drawLine(x + 2 + i, clY + 2 + i, x + 4 + i, clY + 2 + i);
					}
				} else if (barSize == BarSize.SCALABLE) {	// Classic Scalable
					// Taken when scalableBarWidth, which is 4 + barSpacing for this size, is at
					// most 3; it draws the same figure as the small size.
					if (scalableBarWidth <= 3) {
						gg.drawLine(x - 1, realLoY + 1, x - 1, realHiY - 1);
						gg.drawLine(x, realLoY + 1, x, realHiY - 1);
						gg.drawLine(x + 1, realLoY + 1, x + 1, realHiY - 1);
						gg.setColor(scrollCol);
						for (int i = 0; i < scrollWidth; i++) {
							gg.drawLine(x - 2 - i, realHiY - 2 - i, x + 2 + i, realHiY - 2 - i);
							gg.drawLine(x - 2 - i, realLoY + 2 + i, x + 2 + i, realLoY + 2 + i);
							gg.drawLine(x - 2 - i, realHiY - 2 - i, x - 2 - i, realLoY + 2 + i);
							gg.drawLine(x + 2 + i, realHiY - 2 - i, x + 2 + i, realLoY + 2 + i);
						}
						gg.setColor(c);
						if (!Double.isNaN(op)) {
							gg.drawLine(x - 3, opY - 1, x, opY - 1);
							gg.drawLine(x - 3, opY, x, opY);
							gg.drawLine(x - 3, opY + 1, x, opY + 1);
							gg.setColor(scrollCol);
							for (int i = 0; i < scrollWidth; i++) {
								gg.drawLine(x - 4 - i, opY - 1 - i, x - 4 - i, opY + 1 + i);
								gg.drawLine(x - 4 - i, opY - 2 - i, x - 2 - i, opY - 2 - i);
								gg.drawLine(x - 4 - i, opY + 2 + i, x - 2 - i, opY + 2 + i);
							}
						}

						gg.setColor(c);
						gg.drawLine(x + 3, clY - 1, x, clY - 1);
						gg.drawLine(x + 3, clY, x, clY);
						gg.drawLine(x + 3, clY + 1, x, clY + 1);
						gg.setColor(scrollCol);
						for (int i = 0; i < scrollWidth; i++) {
							gg.drawLine(x + 4 + i, clY - 1 - i, x + 4 + i, clY + 1 + i);
							gg.drawLine(x + 2 + i, clY - 2 - i, x + 4 + i, clY - 2 - i);
							gg.drawLine(x + 2 + i, clY + 2 + i, x + 4 + i, clY + 2 + i);
						}
					} else if (scalableBarWidth > 6 && scalableBarWidth > 9) { // Coloured Scalable
						int scaledWidth = (scalableBarWidth / 2);

						gg.setColor(c);

						// Tick half-height temp2 is width / 3 / 2, truncated: width 12 gives 4,
						// then 2; scaledWidth is 6 for the same width.
						double temp = (double) scalableBarWidth / 3;
						temp = temp / (double) 2;
						int temp2 = (int) temp;
						int scrBorderLineWidth = 1;
						int diffX = 2;
						int diffX2 = 3;

						// Outline arms around a tick sit this far above and below the tick's
						// centre row: temp2 + 2.
						int distY = temp2 + scrBorderLineWidth * 2;

						// When the stick is at least temp2 pixels long, ticks and their outlines
						// are clamped into the stick's span so they cannot poke past its ends.
						boolean dist = Math.abs(realHiY - realLoY) >= temp2;

						// Fills the stick as 2 * (temp2 + 3) + 1 columns; temp2 2 gives eleven
						// columns, from x-5 to x+5.
						for (int f = -temp2 - diffX2; f <= temp2 + diffX2; f++) {
							gg.drawLine(x + f, realHiY - scrBorderLineWidth, x + f, realLoY + scrBorderLineWidth);
						}

						int linesWidth = 2;
						if (!Double.isNaN(op)) {
							// Open tick: 2 * temp2 + 3 rows centred on opY, running left from x to
							// x - scaledWidth - 2; with dist, each row is kept between realHiY-1
							// and realLoY+1.
							for (int t = -temp2 - scrBorderLineWidth; t <= temp2 + scrBorderLineWidth; t++) {
								int pointOpY = opY - t;
								if (dist) {
									pointOpY = Math.max(realHiY - scrBorderLineWidth, Math.min(pointOpY, realLoY + scrBorderLineWidth));
								}
								gg.drawLine(x - scaledWidth - diffX, pointOpY, x, pointOpY);
							}
							gg.setColor(scrollCol);
							// Outline of the open tick: a vertical edge at x - scaledWidth - 3 - i
							// with top and bottom arms running back toward the stick, clamped one
							// pixel further out than the tick rows.
							for (int i = 0; i < scrollWidth; i++) {
								int topHorLineY = opY - distY - i;
								int bottomHorLineY = opY + distY + i;

								if (dist) {
									// keep the selection box within the stick
									topHorLineY = Math.max(realHiY - scrBorderLineWidth * 2, Math.min(topHorLineY, realLoY + scrBorderLineWidth * 2));
									bottomHorLineY = Math.max(realHiY - scrBorderLineWidth * 2, Math.min(bottomHorLineY, realLoY + scrBorderLineWidth * 2));
								}

								gg.drawLine(x - scaledWidth - diffX2 - i, topHorLineY, x - scaledWidth - diffX2 - i, bottomHorLineY);
								gg.drawLine(x - scaledWidth - diffX2 - i, topHorLineY, x - temp2 - diffX2 - scrBorderLineWidth - i, topHorLineY);
								gg.drawLine(x - scaledWidth - diffX2 - i, bottomHorLineY, x - temp2 - diffX2 - scrBorderLineWidth - i, bottomHorLineY);
							}
						}

						gg.setColor(c);

						// Close tick, mirroring the open tick on the right side of the stick.
						for (int t = -temp2 - scrBorderLineWidth; t <= temp2 + scrBorderLineWidth; t++) {
							int pointClY = clY - t;
							if (dist) {
								pointClY = Math.max(realHiY - scrBorderLineWidth, Math.min(pointClY, realLoY + scrBorderLineWidth));
							}

							gg.drawLine(x + scaledWidth + diffX, pointClY, x, pointClY);
						}
						gg.setColor(scrollCol);
						for (int i = 0; i < scrollWidth; i++) {
							int topHorLineY = clY - distY - i;
							int bottomHorLineY = clY + distY + i;

							if (dist) {
								// keep the selection box within the stick
								topHorLineY = Math.max(realHiY - scrBorderLineWidth * 2, Math.min(topHorLineY, realLoY + scrBorderLineWidth * 2));
								bottomHorLineY = Math.max(realHiY - scrBorderLineWidth * 2, Math.min(bottomHorLineY, realLoY + scrBorderLineWidth * 2));
							}

							gg.drawLine(x + scaledWidth + diffX2 + i, topHorLineY, x + scaledWidth + diffX2 + i, bottomHorLineY);
							gg.drawLine(x + temp2 + diffX2 + scrBorderLineWidth + i, topHorLineY, x + scaledWidth + diffX2 + i, topHorLineY);
							gg.drawLine(x + temp2 + diffX2 + scrBorderLineWidth + i, bottomHorLineY, x + scaledWidth + diffX2 + i, bottomHorLineY);
						}
						gg.setColor(scrollCol);
						// The stick outline sits one column beyond the filled stick: the fill
						// reaches x ± (temp2 + 3), and the outline starts at x ± (temp2 + 4).
						diffX2 += scrBorderLineWidth;
						if (dist) {
							for (int i = 0; i < scrollWidth; i++) {
								int leftVertLineX = x - temp2 - diffX2 - i;
								int rightVertLineX = x + temp2 + diffX2 + i;

								int topHorLineY = realHiY - diffX - i;
								int bottomHorLineY = realLoY + diffX + i;

								gg.drawLine(leftVertLineX, topHorLineY, rightVertLineX, topHorLineY);
								gg.drawLine(leftVertLineX, bottomHorLineY, rightVertLineX, bottomHorLineY);

								if (!Double.isNaN(op)) {
									int topVertLineLfY = Math.max(realHiY - linesWidth, Math.min((opY - distY - i), realLoY + linesWidth)); // top
									int topVertLineRiY = Math.max(realHiY - linesWidth, Math.min((opY + distY + i), realLoY + linesWidth)); // bottom

									gg.drawLine(leftVertLineX, topHorLineY, leftVertLineX, topVertLineLfY);
									gg.drawLine(leftVertLineX, topVertLineRiY, leftVertLineX, bottomHorLineY);
								} else {
									gg.drawLine(leftVertLineX, topHorLineY, leftVertLineX, bottomHorLineY);
								}

								if (!Double.isNaN(cl)) {
									int topVertLineLfY = Math.max(realHiY - linesWidth, Math.min((clY - distY - i), realLoY + linesWidth)); // top
									int topVertLineRiY = Math.max(realHiY - linesWidth, Math.min((clY + distY + i), realLoY + linesWidth)); // bottom

									gg.drawLine(rightVertLineX, topHorLineY, rightVertLineX, topVertLineLfY);
									gg.drawLine(rightVertLineX, topVertLineRiY, rightVertLineX, bottomHorLineY);
								} else {
									gg.drawLine(rightVertLineX, topHorLineY, rightVertLineX, bottomHorLineY);
								}
							}
						} else {
							// paint part with open value
							for (int i = 0; i < scrollWidth; i++) {
								int leftVertLineX = x - temp2 - diffX2 - i + 1;
								int rightVertLineX = x + temp2 + diffX2 + i;

								int leftVertLineOx = x;
								int leftVertLineCx = x;

								int topHorLineOY = opY - distY - i;
								int bottomHorLineOY = opY + distY + i;

								int topHorLineCY = clY - distY - i;
								int bottomHorLineCY = clY + distY + i;

								gg.drawLine(leftVertLineX, topHorLineOY, leftVertLineOx, topHorLineOY);
								gg.drawLine(leftVertLineX, bottomHorLineOY, leftVertLineOx, bottomHorLineOY);

								gg.drawLine(leftVertLineCx, topHorLineCY, rightVertLineX, topHorLineCY);
								gg.drawLine(leftVertLineCx, bottomHorLineCY, rightVertLineX, bottomHorLineCY);

								gg.drawLine(leftVertLineOx, topHorLineOY, leftVertLineOx, topHorLineCY);
								gg.drawLine(leftVertLineCx, bottomHorLineOY, leftVertLineCx, bottomHorLineCY);
							}
						}
					} else { // thick stick with ticks
						gg.setColor(c);
						gg.drawLine(x - 2, realHiY - 1, x - 2, realLoY + 1);
						gg.drawLine(x - 1, realHiY - 1, x - 1, realLoY + 1);
						gg.drawLine(x, realHiY - 1, x, realLoY + 1);
						gg.drawLine(x + 1, realHiY - 1, x + 1, realLoY + 1);

						gg.setColor(scrollCol);
						for (int i = 0; i < scrollWidth; i++) {
							gg.drawLine(x - 3 - i, realHiY - 2 - i, x - 3 - i, realLoY + 2 + i);
							gg.drawLine(x + 2 + i, realHiY - 2 - i, x + 2 + i, realLoY + 2 + i);

							gg.drawLine(x - 3 - i, realHiY - 2 - i, x + 2 + i, realHiY - 2 - i);
							gg.drawLine(x - 3 - i, realLoY + 2 + i, x + 2 + i, realLoY + 2 + i);
						}
						if (!Double.isNaN(op)) {
							gg.setColor(c);
							gg.drawLine(x - 5, opY - 2, x + 1, opY - 2);
							gg.drawLine(x - 5, opY - 1, x + 1, opY - 1);
							gg.drawLine(x - 5, opY, x + 1, opY);
							gg.drawLine(x - 5, opY + 1, x + 1, opY + 1);

							gg.setColor(scrollCol);
							for (int i = 0; i < scrollWidth; i++) {
								gg.drawLine(x - 6 - i, opY - 3 - i, x - 3 - i, opY - 3 - i);
								gg.drawLine(x - 6 - i, opY + 2 + i, x - 3 - i, opY + 2 + i);
								gg.drawLine(x - 6 - i, opY - 3 - i, x - 6 - i, opY + 2 + i);
								// When the open tick lies at the top of the stick, the outline's
								// top edge is extended across the stick so the two outlines join.
								if (opY == realHiY) {
									gg.drawLine(x - 6 - i, opY - 3 - i, x + 2 + i, opY - 3 - i);
								}
							}
						}

						gg.setColor(c);
						gg.drawLine(x - 2, clY - 2, x + 4, clY - 2);
						gg.drawLine(x - 2, clY - 1, x + 4, clY - 1);
						gg.drawLine(x - 2, clY, x + 4, clY);
						gg.drawLine(x - 2, clY + 1, x + 4, clY + 1);

						gg.setColor(scrollCol);
						for (int i = 0; i < scrollWidth; i++) {
							gg.drawLine(x + 2 + i, clY - 3 - i, x + 5 + i, clY - 3 - i);
							gg.drawLine(x + 2 + i, clY + 2 + i, x + 5 + i, clY + 2 + i);
							gg.drawLine(x + 5 + i, clY - 3 - i, x + 5 + i, clY + 2 + i);
							// Same join for a close tick that lies at the top of the stick.
							if (clY == realHiY) {
								gg.drawLine(x + 5 + i, clY - 3 - i, x - 3 - i, clY - 3 - i);
							}
						}
					}

				} else { // any other bar size: draw in T style
					gg.setColor(c);
					gg.drawLine(x - 2, realHiY - 1, x - 2, realLoY + 1);
					gg.drawLine(x - 1, realHiY - 1, x - 1, realLoY + 1);
					gg.drawLine(x, realHiY - 1, x, realLoY + 1);
					gg.drawLine(x + 1, realHiY - 1, x + 1, realLoY + 1);

					gg.setColor(scrollCol);
					for (int i = 0; i < scrollWidth; i++) {
						gg.drawLine(x - 3 - i, realHiY - 2 - i, x - 3 - i, realLoY + 2 + i);
						gg.drawLine(x + 2 + i, realHiY - 2 - i, x + 2 + i, realLoY + 2 + i);
						gg.drawLine(x - 3 - i, realHiY - 2 - i, x + 2 + i, realHiY - 2 - i);
						gg.drawLine(x - 3 - i, realLoY + 2 + i, x + 2 + i, realLoY + 2 + i);
					}

					if (!Double.isNaN(op)) {
						gg.setColor(c);
						gg.drawLine(x - 5, opY - 2, x + 1, opY - 2);
						gg.drawLine(x - 5, opY - 1, x + 1, opY - 1);
						gg.drawLine(x - 5, opY, x + 1, opY);
						gg.drawLine(x - 5, opY + 1, x + 1, opY + 1);

						gg.setColor(scrollCol);
						for (int i = 0; i < scrollWidth; i++) {
							gg.drawLine(x - 6 - i, opY - 3 - i, x - 3 - i, opY - 3 - i);
							gg.drawLine(x - 6 - i, opY + 2 + i, x - 3 - i, opY + 2 + i);
							gg.drawLine(x - 6 - i, opY - 3 - i, x - 6 - i, opY + 2 + i);
							if (opY == realHiY) {
								gg.drawLine(x - 6 - i, opY - 3 - i, x + 2 + i, opY - 3 - i);
							}
						}
					}

					gg.setColor(c);
					gg.drawLine(x - 2, clY - 2, x + 4, clY - 2);
					gg.drawLine(x - 2, clY - 1, x + 4, clY - 1);
					gg.drawLine(x - 2, clY, x + 4, clY);
					gg.drawLine(x - 2, clY + 1, x + 4, clY + 1);

					gg.setColor(scrollCol);
					for (int i = 0; i < scrollWidth; i++) {
						gg.drawLine(x + 2 + i, clY - 3 - i, x + 5 + i, clY - 3 - i);
						gg.drawLine(x + 2 + i, clY + 2 + i, x + 5 + i, clY + 2 + i);
						gg.drawLine(x + 5 + i, clY - 3 - i, x + 5 + i, clY + 2 + i);
						if (clY == realHiY) {
							gg.drawLine(x + 5 + i, clY - 3 - i, x - 3 - i, clY - 3 - i);
						}
					}
				}

				// Reached only after something was drawn; until a setter runs again, further paint
				// calls draw nothing.
				dirty = false;
			}
		} catch (Throwable th) {
			// Any failure in a property lookup or in drawing is reported here instead of
			// propagating to the paint caller.
			ErrorReporter.report(th, this.getClass(), "paint bars");
		}
	}

	/**
	 * Paints the selected bar with a rectangular outline.
	 *
	 */
	private void paintBarsInRectangle(Graphics gg, InteractionMode mode) {
		// Erases a band under the bar, redraws the bar through layout, boxes it with scrollWidth
		// rectangular rings, and leaves the boxed extent in barBounds.
		try {
			if (item == null || dataModel == null) {
				return;
			}

			Double pointValue = dataModel.getPointValue(item);
			if (Double.isNaN(pointValue)) {
				return;
			}

			ChartDisplayOptions dispOpt = context.getChartModel();
			ChartSettings3 sett = context.getDrawing();
			// Same drawing properties as sett.getProperties(); the scroll width, background and
			// scroll colour all come from this container.
			PropertyContainer pc = context.getDrawing().getProperties();
			PropertyContainer pcArray = dispOpt.getViewSettings("Bars");

			int scrollWidth = (Integer) pc.getProperty("Scroll Width").getValue();

			Color backgCol = (Color) sett.getProperties().getProperty("Background").getValue();
			Color colCol = (Color) pcArray.getProperty("High Bar Color").getValue();
			Color colTis = (Color) pcArray.getProperty("Low Bar Color").getValue();

			Color scrollCol = (Color) sett.getProperties().getProperty("Scroll").getValue();
			if (colCol.equals(scrollCol)) {
				colCol = ColorUtil.darken(colCol);
			}
			if (colTis.equals(scrollCol)) {
				colTis = ColorUtil.darken(colTis);
			}

			if (mode == InteractionMode.SELECTION) {
				// Selection mode also replaces the background, so the erase band and inner lines
				// use the selection background.
				backgCol = ChartColors.BACKGROUND;
				colCol = ChartColors.FOREGROUND;
				colTis = ChartColors.FOREGROUND;
				scrollCol = ChartColors.FOREGROUND;
			}

			ObjectListView data = dataModel.getStartTime().getPlotModel();
			if (data == null) {
				return;
			}

			int index = data.indexOf(item);
			// Same column-centre formula as paintBars; here the index is used without a range
			// check.
			int x = bounds.x + (candleWidth + barSpacing) * index + (candleWidth >> 1);
			int topY = bounds.y;
			int bottomY = bounds.y + bounds.height;

			double len = (double) (bottomY - topY) / (rangeMax - rangeMin);

			BarSize barSize = BarsDataView.getBarSize(pcArray);

			double hi = dataModel.getHighValue(item);
			double lo = dataModel.getLowValue(item);
			double op = dataModel.getOpenValue(item);
			double cl = dataModel.getCloseValue((Object) item);

			double realHi = MathUtil.maxIgnoringNaN(hi, op, cl, lo);
			double realLo = MathUtil.minIgnoringNaN(lo, op, cl, hi);

			int opY = bottomY - (int)((op - rangeMin) * len);
			int clY = bottomY - (int)((cl - rangeMin) * len);

			int realHiY = bottomY - (int)((realHi - rangeMin) * len);
			int realLoY = bottomY - (int)((realLo - rangeMin) * len);

			if ((bounds.contains(x, realLoY) || bounds.contains(x, realHiY))) {
				GraphicsState stateFigure = getColorizer();
				Color c = op > cl ? colTis : colCol;
				// setting another color for bar
				if (stateFigure.colorFor(item) != null) {
				    c = stateFigure.colorFor(item);
				}
				gg.setColor(c);
				// Cleared first, so a failure later in this method leaves an empty rectangle
				// rather than the previous item's extent.
				barBounds.setBounds(0, 0, 0, 0);

				/*
				 * This is the setup block, setting values that are necessary
				 * for both erasing some portion of the chart and actual line drawing.
				 */
				layout.setSize(candleWidth);
				// Left and right pixel extents of the bar around x for this size, after the
				// renderer is sized to candleWidth.
				Insets lineInsets = layout.insetsFor(barSize);

				// temp2 is candleWidth / 3 / 2: candleWidth 9 gives 3, then 1; dist then tells
				// whether the stick is at least that many pixels long.
				int temp2 = candleWidth / 3;
				temp2  /= 2;
				boolean dist = Math.abs(realHiY - realLoY) >= temp2;

				/*
				 * This is the line drawing block - responsible for
				 * actually drawing the bar line.
				 */
				gg.setColor(backgCol);
				// A zero-height range is erased over two rows; for a short scalable bar the erase
				// band instead covers the open and close levels ± temp2, plus one row each side.
				int top = realHiY;
				int bottom = realHiY == realLoY ? realLoY + 1 : realLoY;
				if (barSize == BarSize.SCALABLE && (!dist)) {
					top = Math.min(opY - temp2, clY - temp2) - 1;
					bottom = Math.max(opY + temp2, clY + temp2) + 1;
				}
				// Columns from x - left to x + right are blanked so the redrawn bar and the
				// outline do not mix with what was painted before.
				for (int t = -lineInsets.left; t <= lineInsets.right; ++t) {
				    gg.drawLine(x + t, top, x + t, bottom);
				}

				layout.drawBar(gg, op, cl, realHi, realLo, x, opY, clY, realHiY, realLoY, c, barSize);

				/*
				 * This is the block responsible for on-the-fly setting of
				 * the bar bounds for selection boxes and painting the border
				 * box into the bars.
				 */
				int barX = x - lineInsets.left;
				// Bar rectangle before the outline: insets give its width, and its height is at
				// least one pixel even for a flat bar.
				int barY = realHiY < realLoY ? realHiY : realLoY;
				int barWidth = lineInsets.left + 1 + lineInsets.right;
				int barHeight = Math.max(1, Math.abs(realHiY - realLoY));
				if (barSize == BarSize.SCALABLE) {
				    if (dist) {
					barY = realHiY < realLoY ? realHiY : realLoY;
					barHeight = Math.max(1, Math.abs(realHiY - realLoY));
				    } else {
					// Short scalable bar: height spans both tick levels ± temp2, then is nudged by
					// one to flip its parity (odd 7 becomes 8, even 10 becomes 9).
					int itemsRangeTopY = Math.min(opY - temp2, clY - temp2);
					int itemsRangeBottomY = Math.max(opY + temp2, clY + temp2);
					barHeight = itemsRangeBottomY - itemsRangeTopY;
					if (barHeight % 2 != 0) {
					    ++barHeight;
					} else {
					    --barHeight;
					}

					// black box placement
					int halfBlackBorderBox = (top + bottom) / 2;
					itemsRangeTopY = Math.min(Math.min(opY, clY) - temp2, halfBlackBorderBox - temp2);

					barY = itemsRangeTopY;
				    }
				}

				barBounds.setBounds(barX, barY, barWidth, barHeight);

				// Ring sides sit at x ∓ (temp + 2 + i); candleWidth 9 gives temp 4, so the first
				// ring runs from x-6 to x+6.
				int temp = candleWidth / 2;
				int diffX = 2;
				int diffX2 = 3;

				gg.setColor(scrollCol);

				if (barSize == BarSize.SCALABLE) {
					// Vertical extent around both tick levels, two rows above and one below, with
					// one more row below for a short bar.
					int top2 = Math.min(opY - temp2, clY - temp2) - 2;
					int bottom2 = Math.max(opY + temp2, clY + temp2) + 1;
					if (!dist) {
						bottom2++;
					}

					for (int i = 0; i < scrollWidth; i++) {
						int x1 = x - temp - diffX2 - i + 1;
						int x2 = x + temp + diffX2 + i - 1;

						int top3 = realHiY - diffX - i;
						int bottom3 = realLoY + diffX + i;

						// The ring top is the highest of three candidates: two rows above the
						// stick, above the tick band, or temp2 above the high.
						int advStartHi = Math.min(top3, Math.min(top2, realHiY - temp2));
						int advStartLo = Math.max(bottom3, Math.max(bottom2, realLoY + temp2));

						// Width-specific corrections for a long stick: width 6 pulls the right
						// side in by one, width 9 drops the bottom by one, and 12 or more follows
						// only the stick ends.
						if (dist) {
							if (candleWidth == 6) {
								x2--;
							} else if (candleWidth == 9) {
								advStartLo = Math.max(bottom3, Math.max(bottom2, realLoY + temp2) + 1);
							} else if (candleWidth >= 12) {
								advStartHi = top3;
								advStartLo = bottom3;
							}

							gg.drawLine(x1, advStartHi, x2, advStartHi);
							gg.drawLine(x1, advStartLo, x2, advStartLo);

							gg.drawLine(x1, advStartHi, x1, advStartLo);
							gg.drawLine(x2, advStartHi, x2, advStartLo);

							// Lines one pixel inside the ring are drawn in the background colour,
							// separating the outline from the bar.
							gg.setColor(backgCol);
							gg.drawLine(x1 + 1, advStartHi + 1, x2 - 1, advStartHi + 1);
							gg.drawLine(x1 + 1, advStartLo - 1, x2 - 1, advStartLo - 1);

							gg.drawLine(x1 + 1, advStartHi + 1, x1 + 1, advStartLo - 1);
							gg.drawLine(x2 - 1, advStartHi + 1, x2 - 1, advStartLo - 1);
						} else if (candleWidth <= 6) {
							gg.drawLine(x1, top2, x2 - 1, top2);
							gg.drawLine(x1, bottom2 - 1, x2 - 1, bottom2 - 1);

							gg.drawLine(x1, top2, x1, bottom2 - 1);
							gg.drawLine(x2 - 1, top2, x2 - 1, bottom2 - 1);
						} else {
							gg.drawLine(x1, top2, x2, top2);
							gg.drawLine(x1, bottom2, x2, bottom2);

							gg.drawLine(x1, top2, x1, bottom2);
							gg.drawLine(x2, top2, x2, bottom2);

							gg.setColor(backgCol);
							gg.drawLine(x1 + 1, top2 + 1, x2 - 1, top2 + 1);
							gg.drawLine(x1 + 1, bottom2 - 1, x2 - 1, bottom2 - 1);

							gg.drawLine(x1 + 1, top2 + 1, x1 + 1, bottom2 - 1);
							gg.drawLine(x2 - 1, top2 + 1, x2 - 1, bottom2 - 1);
						}
					}
				} else {
					// Non-scalable sizes always use the long-stick box with the same
					// width-specific corrections for 6 and 9.
					for (int i = 0; i < scrollWidth; i++) {
						int x1 = x - temp - diffX2 - i + 1;
						int x2 = x + temp + diffX2 + i - 1;

						int top3 = realHiY - diffX - i;
						int bottom3 = realLoY + diffX + i;

						int top2 = Math.min(opY - temp2, clY - temp2) - 2;
						int bottom2 = Math.max(opY + temp2, clY + temp2) + 1;

						int advStartHi = Math.min(top3, Math.min(top2, realHiY - temp2));
						int advStartLo = Math.max(bottom3, Math.max(bottom2, realLoY + temp2));

						if (candleWidth == 6) {
						    x2--;
						} else if (candleWidth == 9) {
						    advStartLo = Math.max(bottom3, Math.max(bottom2, realLoY + temp2) + 1);
						}

						gg.drawLine(x1, advStartHi, x2, advStartHi);
						gg.drawLine(x1, advStartLo, x2, advStartLo);

						gg.drawLine(x1, advStartHi, x1, advStartLo);
						gg.drawLine(x2, advStartHi, x2, advStartLo);

						gg.setColor(backgCol);
						gg.drawLine(x1 + 1, advStartHi + 1, x2 - 1, advStartHi + 1);
						gg.drawLine(x1 + 1, advStartLo - 1, x2 - 1, advStartLo - 1);

						gg.drawLine(x1 + 1, advStartHi + 1, x1 + 1, advStartLo - 1);
						gg.drawLine(x2 - 1, advStartHi + 1, x2 - 1, advStartLo - 1);
					}
				}

				// Grows barBounds by scrollWidth + 1 on each side, with width one less: (100, 50,
				// 7, 20) and scrollWidth 2 give (97, 47, 12, 26).
				int newBarX = barBounds.x - (scrollWidth + 1);
				int newBarY = barBounds.y - (scrollWidth + 1);
				int newBarWidth = (barBounds.width + 2 * (scrollWidth + 1)) - 1;
				int newBarHeight = barBounds.height + 2 * (scrollWidth + 1);
				barBounds.setBounds(newBarX, newBarY, newBarWidth, newBarHeight);
			}
		} catch (Throwable th) {
			ErrorReporter.report(th, this.getClass(), "Charts - point indicator - draw bar in rectangle");
		}
	}

	/**
	 * Paint method for Candles.
	 *
	 */
	private void paintCandles(Graphics gg, InteractionMode mode) {
		// Traces a candle: a wick and a wider body, each with scrollWidth nested outline rings, in
		// one of three geometries chosen by the candle size settings.
		if (item == null || dataModel == null) {
			return;
		}

		Double pointValue = dataModel.getPointValue(item);
		if (Double.isNaN(pointValue)) {
			return;
		}

		try {
			ChartDisplayOptions dispOpt = context.getChartModel();
			ChartSettings3 style = context.getDrawing();

			PropertyContainer pcArray = dispOpt.getViewSettings("Candles");

			int scrollWidth = (Integer) style.getProperties().getProperty("Scroll Width").getValue();

			Color colCol = (Color) pcArray.getProperty("High Candle Color").getValue();
			Color colTis = (Color) pcArray.getProperty("Low Candle Color").getValue();
			Color cWicks = (Color) pcArray.getProperty("Wicks Color").getValue();

			// Background colour used to hollow rising candles when the reference is "Previous".
			Color backgCol = style.getColor("Background");

			Color scrollCol = (Color) style.getProperties().getProperty("Scroll").getValue();
			if (colCol.equals(scrollCol)) {
				colCol = ColorUtil.darken(colCol);
			}
			if (colTis.equals(scrollCol)) {
				colTis = ColorUtil.darken(colTis);
			}
			if (cWicks.equals(scrollCol)) {
				cWicks = ColorUtil.darken(cWicks);
			}

			if (mode == InteractionMode.SELECTION) {
				colCol = ChartColors.FOREGROUND;
				colTis = ChartColors.FOREGROUND;
				cWicks = ChartColors.FOREGROUND;
				scrollCol = ChartColors.FOREGROUND;
			}

			// Unboxed at each use, so the setting must hold a non-null Boolean.
			Boolean wicksEnabled = (Boolean)pcArray.getProperty("Enable Wicks Color").getValue();

			// Flags for easier if
			boolean isClassic = false;
			boolean isClassicScalable = false;

			// "Static" with "Large" selects the classic geometry and "Scalable" the scalable one;
			// any other combination falls through to the small static candle.
			Object mode2 = pcArray.getProperty("Candle Size Mode").getValue();

			String size = mode2.toString();

			if ("Static".equals(size)) {
				Object candleSize = pcArray.getProperty("Candle Size").getValue();
				if ("Large".equals(candleSize.toString())) {
					isClassic = true;
				}
			} else if ("Scalable".equals(size)) {
				//Classic Scalable
				isClassicScalable = true;
			}

			ObjectListView data = dataModel.getStartTime().getPlotModel();
			if (data == null) {
				return;
			}

			int index = data.indexOf(item);
			int x = bounds.x + (candleWidth + barSpacing) * index + (candleWidth >> 1);
			int topY = bounds.y;
			int bottomY = bounds.y + bounds.height;

			double len = (double)(bottomY - topY) / (rangeMax - rangeMin);

			double hi = dataModel.getHighValue(item);
			double lo = dataModel.getLowValue(item);
			double op = dataModel.getOpenValue(item);		// Bar might be without Open Value
			double cl = dataModel.getCloseValue((Object) item);

			double realHi = MathUtil.maxIgnoringNaN(hi, op, cl, lo);
			double realLo = MathUtil.minIgnoringNaN(lo, op, cl, hi);

			int opY = bottomY - (int)((op - rangeMin) * len);
			int clY = bottomY - (int)((cl - rangeMin) * len);

			// Here is "hack" for cases when hi < op.
			int realHiY = bottomY - (int)((realHi - rangeMin) * len);
			int realLoY = bottomY - (int)((realLo - rangeMin) * len);

			if ((bounds.contains(x, realLoY) || bounds.contains(x, realHiY))) {
				// Colour priority: an override from the graphics state, then the "Previous"
				// reference rule, then open versus close.
				GraphicsState stateFigure = getColorizer();
				Color c = null;
				if (stateFigure != null) {
					c = stateFigure.colorFor(item);
				}
				if (c == null) {
					String section = (String)pcArray.getProperty("Reference").getValue();
					if (section != null && section.equals("Previous")) {
						// Compares with the close of the item that getRawValue returns for offset
						// -1: a previous close of 10 and a close of 12 give the high colour, 12
						// then 10 gives the low colour, and an unknown previous close also gives
						// the high colour.
						Object prev = dataModel.getStartTime().getRawValue(item, -1);
						double prevCl = (prev == null) ? Double.NaN : dataModel.getCloseValue(prev);
						if (Double.isNaN(prevCl) || Double.compare(prevCl, cl) <= 0) {
							c = colCol;
						} else {
							c = colTis;
						}
					} else {
						c = op > cl ? colTis : colCol;
					}
				}
				gg.setColor(c);

				// Afterwards opY holds the body's upper screen edge and clY its lower edge,
				// because a higher value maps to a smaller y; NaN comparisons are false, so a
				// missing open is not swapped.
				if (op < cl) {
					int t = opY;
					opY = clY;
					clY = t;
				}

				// Flags whether the high or the low coincides with a body edge; the wick and
				// outline then extend one pixel less at that end.
				boolean rectHi = (realHiY == clY || realHiY == opY);
				boolean rectLo = (realLoY == opY || realLoY == clY);
				int top1 = 0;
				int bottom1 = 0;
				int top2 = 0;
				int bottom2 = 0;

				// Is Cross only
				if (realHiY == realLoY && opY == clY && realHiY == opY) {
					top1 = realHiY - 1;			// -----
					bottom1 = realLoY + 1;			//  |
											//  |
											// -----
					top2 = realHiY - 2;
					bottom2 = realLoY + 2;
				} else if (!(rectHi || rectLo)) {
					top1 = realHiY - 2;
					bottom1 = realLoY + 2;
					top2 = realHiY - 3;
					bottom2 = realLoY + 3;
				} else if (rectHi && rectLo) {
					top1 = realHiY - 1;
					bottom1 = realLoY + 1;
					top2 = realHiY - 2;
					bottom2 = realLoY + 2;
				} else {
					if (rectHi) {
						top1 = realHiY - 1;
						bottom1 = realLoY + 2;
						top2 = realHiY - 2;
						bottom2 = realLoY + 3;
					} else { // rectLo
						top1 = realHiY - 2;
						bottom1 = realLoY + 1;
						top2 = realHiY - 3;
						bottom2 = realLoY + 2;
					}
				}

				// Classic - |
				if (isClassic) {
					// Classic: a four-pixel wick from x-2 to x+1 with rings from x-3 and x+2
					// outward, then an eight-column body from x-4 to x+3 bordered at x-5 and x+4.
					if (wicksEnabled) {
						gg.setColor(cWicks);
					}
					gg.drawLine(x - 2, top1, x - 2, bottom1);
					gg.drawLine(x - 1, top1, x - 1, bottom1);
					gg.drawLine(x, top1, x, bottom1);
					gg.drawLine(x + 1, top1, x + 1, bottom1);

					gg.setColor(scrollCol);
					for (int i = 0; i < scrollWidth; i++) {
						gg.drawLine(x - 3 - i, top2 - i, x - 3 - i, bottom2 + i);
						gg.drawLine(x + 2 + i, top2 - i, x + 2 + i, bottom2 + i);
						gg.drawLine(x - 3 - i, top2 - i, x + 2 + i, top2 - i);
						gg.drawLine(x - 3 - i, bottom2 + i, x + 2 + i, bottom2 + i);
					}

					gg.setColor(c);

					if (! Double.isNaN(op)) {
						for (int t = -4; t < 4; t++) {
							gg.drawLine(x + t, opY - 1, x + t, clY + 1);
						}

						if (wicksEnabled) {
							gg.setColor(cWicks);
						}
						gg.drawLine(x + 4, opY - 1, x + 4, clY + 1);
						gg.drawLine(x - 5, opY - 1, x - 5, clY + 1);

						gg.setColor(scrollCol);
						for (int i = 0; i < scrollWidth; i++) {
							gg.drawLine(x - 6 - i, opY - 2 - i, x - 6 - i, clY + 2 + i);
							gg.drawLine(x + 5 + i, opY - 2 - i, x + 5 + i, clY + 2 + i);
							gg.drawLine(x - 6 - i, opY - 2 - i, x - 3 - i, opY - 2 - i);
							gg.drawLine(x + 2 + i, opY - 2 - i, x + 5 + i, opY - 2 - i);
							gg.drawLine(x - 6 - i, clY + 2 + i, x - 3 - i, clY + 2 + i);
							gg.drawLine(x + 2 + i, clY + 2 + i, x + 5 + i, clY + 2 + i);
						}

						// With wick colouring, the body's top and bottom edges are drawn in the
						// wick colour and their outline segments are redrawn over them.
						if (wicksEnabled) {
							gg.setColor(cWicks);
							gg.drawLine(x - 5, opY - 1, x + 4, opY - 1);
							gg.drawLine(x - 5, clY + 1, x + 4, clY + 1);

							gg.setColor(scrollCol);
							for (int i = 0; i < scrollWidth; i++) {
								gg.drawLine(x - 6 - i, opY - 2 - i, x - 3 - i, opY - 2 - i);
								gg.drawLine(x + 2 + i, opY - 2 - i, x + 5 + i, opY - 2 - i);
								gg.drawLine(x - 6 - i, clY + 2 + i, x - 3 - i, clY + 2 + i);
								gg.drawLine(x + 2 + i, clY + 2 + i, x + 5 + i, clY + 2 + i);
							}
						}

						// A rising candle under the "Previous" reference is hollowed: a body
						// taller than 6 pixels keeps a two-row border and six columns are blanked,
						// while a shorter body is blanked across all eight columns.
						String section = (String)pcArray.getProperty("Reference").getValue();
						if (section != null && section.equals("Previous")) {
							if (Double.compare(op, cl) < 0) {
								gg.setColor(backgCol);
								int min = Math.min(opY, clY);
								int max = Math.max(opY, clY);
								if (max - min > 6) {
									for(int t = -3; t < 3; t++) {
										gg.drawLine(x + t, min + 2, x + t, max - 2);
									}
								} else {
									for(int t = -4; t < 4; t++) {
										gg.drawLine(x + t, min, x + t, max);
									}
								}
							}
						}
					}
				} else if (isClassicScalable) {
					// At least 3; only a value of 3 takes the thin branch, which needs barSpacing
					// + 4 to be 3 or less.
					int scrallBarWidth = Math.max(3, barSpacing + 4);
					if (scrallBarWidth <= 3) { // THIN SCALABLE
						if (wicksEnabled) {
							gg.setColor(cWicks);
						}
						gg.drawLine(x - 1, top1, x - 1, bottom1);
						gg.drawLine(x, top1, x, bottom1);
						gg.drawLine(x + 1, top1, x + 1, bottom1);

						gg.setColor(scrollCol);
						for (int i = 0; i < scrollWidth; i++) {
							gg.drawLine(x - 2 - i, top2 - i, x - 2 - i, bottom2 + i);
							gg.drawLine(x + 2 + i, top2 - i, x + 2 + i, bottom2 + i);
							gg.drawLine(x - 2 - i, top2 - i, x + 2 + i, top2 - i);
							gg.drawLine(x - 2 - i, bottom2 + i, x + 2 + i, bottom2 + i);
						}

						gg.setColor(c);

						if (! Double.isNaN(op)) {
							gg.drawLine(x - 3, opY - 1, x - 3, clY + 1);
							gg.drawLine(x - 2, opY - 1, x - 2, clY + 1);
							gg.drawLine(x - 1, opY - 1, x - 1, clY + 1);
							gg.drawLine(x, opY - 1, x, clY + 1);
							gg.drawLine(x + 1, opY - 1, x + 1, clY + 1);
							gg.drawLine(x + 2, opY - 1, x + 2, clY + 1);
							gg.drawLine(x + 3, opY - 1, x + 3, clY + 1);

							gg.setColor(scrollCol);
							for (int i = 0; i < scrollWidth; i++) {
								gg.drawLine(x - 4 - i, opY - 2 - i, x - 4 - i, clY + 2 + i);
								gg.drawLine(x + 4 + i, opY - 2 - i, x + 4 + i, clY + 2 + i);
								gg.drawLine(x - 4 - i, opY - 2 - i, x - 2 - i, opY - 2 - i);
								gg.drawLine(x - 4 - i, clY + 2 + i, x - 2 - i, clY + 2 + i);
								gg.drawLine(x + 2 + i, opY - 2 - i, x + 4 + i, opY - 2 + i);
								gg.drawLine(x + 2 + i, clY + 2 + i, x + 4 + i, clY + 2 + i);
							}

							String section = (String)pcArray.getProperty("Reference").getValue();
							// If Profit >>> fill space
							if (section != null && section.equals("Previous")) {
								if (Double.compare(op, cl) < 0) {
									gg.setColor(backgCol);
									int min = Math.min(opY, clY);
									int max = Math.max(opY, clY);
									for (int t = -2; t < 3; t++) {
										gg.drawLine(x + t, min, x + t, max);
									}
								}
							}
						}
					} else { // THICK SCALABLE

						// Body half width is width / 3 / 2: barSpacing 8 gives width 12, then 4,
						// then 2.
						int temp = scrallBarWidth;

						temp = temp / 3;
						temp = temp / 2;
						int temp2 = 1;
						int temp3 = 2;

						if (wicksEnabled) {
							gg.setColor(cWicks);
						}

						// Wick half width: (width / 3) / 10 + 1, forced odd; width 12 gives 0 + 1
						// = 1, and width 66 gives 2 + 1 = 3.
						int mid1 = (scrallBarWidth / 3) / 10 + temp2;
						if (mid1 % 2 != 1) {
							mid1++;
						}

						// A half width of 1 with width / 3 up to 6 draws three columns; otherwise
						// 2 * mid1 + 1 columns are drawn.
						if (mid1 == 1 && scrallBarWidth / 3 <= 6) {
							gg.drawLine(x - 1, top1, x - 1, bottom1);
							gg.drawLine(x, top1, x, bottom1);
							gg.drawLine(x + 1, top1, x + 1, bottom1);
						} else {
							for (int i = -mid1; i <= mid1; i++) {
								gg.drawLine(x + i, top1, x + i, bottom1);
							}
						}

						gg.setColor(scrollCol);
						for (int i = 0; i < scrollWidth; i++) {
							gg.drawLine(x - mid1 - i, top2 - i, x - mid1 - i, bottom2 + i);
							gg.drawLine(x + mid1 + i, top2 - i, x + mid1 + i, bottom2 + i);
							gg.drawLine(x - mid1 - i, top2 - i, x + mid1 + i, top2 - i);
							gg.drawLine(x - mid1 - i, bottom2 + i, x + mid1 + i, bottom2 + i);
						}

						gg.setColor(c);

						// False when the high and the low land on the same pixel row; the body is
						// then centred on that row instead of spanning open to close.
						boolean figWithoutBase = realHiY != realLoY;
						int rectHiY2 = (realHiY + realLoY) / 2;
						// Synthetic body for a flat candle: midpoint 100 with temp 2 gives rows 99
						// to 101, and the outward step below widens that to 98 to 102.
						int rectHiY22 = rectHiY2 - temp;
						int rectLoY22 = rectHiY2 + temp;

						rectHiY22 += temp / 2;
						rectLoY22 -= temp / 2;

						int rectHiY = opY - temp2;
						int rectLoY = clY + temp2;

						if (!figWithoutBase) {
							rectHiY = rectHiY22 - temp2;
							rectLoY = rectLoY22 + temp2;
						}
						if (! Double.isNaN(op)) {
							// Body columns from x-temp to x+temp, with wick-coloured border
							// columns at x ± (temp + 1).
							for (int i = -temp; i <= temp; i++) {
								gg.drawLine(x + i, rectHiY, x + i, rectLoY);
							}
							if (wicksEnabled) {
								gg.setColor(cWicks);
							}
							gg.drawLine(x + temp + 1, rectHiY, x + temp + 1, rectLoY);
							gg.drawLine(x - (temp + 1), rectHiY, x - (temp + 1), rectLoY);

							gg.setColor(scrollCol);
							// Ring sides at x ± (2 + temp + i); for a normal candle the top and
							// bottom arms stop at the wick outline x ± (mid1 + i), so the wick
							// passes through.
							for (int i = 0; i < scrollWidth; i++) {
								int lineDownOpY_x1 = x - temp3 - temp - i;
								int lineDownClY_x2 = x + temp3 + temp + i;

								int lineUpY_y1 = opY - temp3 - i;
								int lineDownY_y2 = clY + temp3 + i;

								if (figWithoutBase) {
									gg.drawLine(lineDownOpY_x1, lineUpY_y1, lineDownOpY_x1, lineDownY_y2);
									gg.drawLine(lineDownClY_x2, lineUpY_y1, lineDownClY_x2, lineDownY_y2);

									gg.drawLine(lineDownOpY_x1, lineUpY_y1, x - mid1 - i, lineUpY_y1);
									gg.drawLine(x + mid1 + i, lineUpY_y1, lineDownClY_x2, lineUpY_y1);

									gg.drawLine(lineDownOpY_x1, lineDownY_y2, x - mid1 - i, lineDownY_y2);
									gg.drawLine(x + mid1 + i, lineDownY_y2, lineDownClY_x2, lineDownY_y2);
								} else {
									gg.drawLine(lineDownOpY_x1, rectHiY, lineDownOpY_x1, rectLoY);
									gg.drawLine(lineDownClY_x2, rectHiY, lineDownClY_x2, rectLoY);

									gg.drawLine(lineDownOpY_x1, rectHiY - 1, lineDownClY_x2, rectHiY - 1);
									gg.drawLine(lineDownOpY_x1, rectLoY + 1, lineDownClY_x2, rectLoY + 1);
								}
							}
							// Wick colouring adds top and bottom body edges; the loop here draws
							// single corner pixels, since each line starts and ends at the same
							// point.
							if (wicksEnabled) {
								gg.setColor(cWicks);
								gg.drawLine(x - temp, opY - 1, x + temp, opY - 1);
								gg.drawLine(x - temp, clY + 1, x + temp, clY + 1);

								gg.setColor(scrollCol);
								for (int i = 0; i < scrollWidth; i++) {
									gg.drawLine(x - temp3 - temp - i, opY - temp3 - i, x - temp3 - temp - i, opY - temp3 - i);
									gg.drawLine(x + temp3 + temp + i, opY - temp3 - i, x + temp3 + temp + i, opY - temp3 - i);
									gg.drawLine(x + temp3 + temp + i, clY + temp3 + i, x + temp3 + temp + i, clY + temp3 + i);
								}
							}

							// Same hollowing as the classic branch, clearing the full body width
							// between open and close.
							String section = (String)pcArray.getProperty("Reference").getValue();
							if (section != null && section.equals("Previous")) {
								if (Double.compare(op, cl) < 0) {
									gg.setColor(backgCol);
									int min = Math.min(opY, clY);
									int max = Math.max(opY, clY);
									for (int t = -temp; t <= temp; t++) {
										gg.drawLine(x + t, min, x + t, max);
									}
								}
							}
						}
					}
				} else { // small static candle

					if (wicksEnabled) {
						gg.setColor(cWicks);
					}
					gg.drawLine(x - 1, top1, x - 1, bottom1);
					gg.drawLine(x, top1, x, bottom1);
					gg.drawLine(x + 1, top1, x + 1, bottom1);

					gg.setColor(scrollCol);
					for (int i = 0; i < scrollWidth; i++) {
						gg.drawLine(x - 2 - i, top2 - i, x - 2 - i, bottom2 + i);
						gg.drawLine(x + 2 + i, top2 - i, x + 2 + i, bottom2 + i);
						gg.drawLine(x - 2 - i, top2 - i, x + 2 + i, top2 - i);
						gg.drawLine(x - 2 - i, bottom2 + i, x + 2 + i, bottom2 + i);
					}

					gg.setColor(c);

					if (! Double.isNaN(op)) {
						gg.drawLine(x - 3, opY - 1, x - 3, clY + 1);
						gg.drawLine(x - 2, opY - 1, x - 2, clY + 1);
						gg.drawLine(x - 1, opY - 1, x - 1, clY + 1);
						gg.drawLine(x, opY - 1, x, clY + 1);
						gg.drawLine(x + 1, opY - 1, x + 1, clY + 1);
						gg.drawLine(x + 2, opY - 1, x + 2, clY + 1);
						gg.drawLine(x + 3, opY - 1, x + 3, clY + 1);

						gg.setColor(scrollCol);
						for (int i = 0; i < scrollWidth; i++) {
							gg.drawLine(x - 4 - i, opY - 2 - i, x - 4 - i, clY + 2 + i);
							gg.drawLine(x + 4 + i, opY - 2 - i, x + 4 + i, clY + 2 + i);
							gg.drawLine(x - 4 - i, opY - 2 - i, x - 2 - i, opY - 2 - i);
							gg.drawLine(x - 4 - i, clY + 2 + i, x - 2 - i, clY + 2 + i);
							gg.drawLine(x + 2 + i, opY - 2 - i, x + 4 + i, opY - 2 + i);
							gg.drawLine(x + 2 + i, clY + 2 + i, x + 4 + i, clY + 2 + i);
						}

						String section = (String)pcArray.getProperty("Reference").getValue();
						if (section != null && section.equals("Previous")) {
							if (Double.compare(op, cl) < 0) {
								gg.setColor(backgCol);
								int min = Math.min(opY, clY);
								int max = Math.max(opY, clY);
								for (int t = -2; t < 3; t++) {
									gg.drawLine(x + t, min, x + t, max);
								}
							}
						}
					}
				}
				gg.setColor(null);
			}
		} catch (Throwable th) {
			// Failures are reported and swallowed, so the caller's paint continues.
			ErrorReporter.report(th, th.getClass(), "paint candle");
			return;
		}
	}


	/**
	 * Paint method for Candles.
	 *
	 */
	private void paintCandlesInRectangle(Graphics gg, InteractionMode mode) {
		// Rectangular candle variant: blanks the candle area, redraws the wick and body, builds
		// candleBounds piece by piece, then draws scrollWidth rectangles around it. Unlike the
		// other variants, this one has no try block.
		if (item == null || dataModel == null) {
			return;
		}

		Double pointValue = dataModel.getPointValue(item);
		if (Double.isNaN(pointValue)) {
			return;
		}

		ChartDisplayOptions dispOpt = context.getChartModel();
		ChartSettings3 style = context.getDrawing();
		PropertyContainer pcArray = dispOpt.getViewSettings("Candles");

		int scrollWidth = (Integer) style.getProperties().getProperty("Scroll Width").getValue();

		Color backgCol = (Color) style.getProperties().getProperty("Background").getValue();
		Color colCol = (Color) pcArray.getProperty("High Candle Color").getValue();
		Color colTis = (Color) pcArray.getProperty("Low Candle Color").getValue();
		Color cWicks = (Color) pcArray.getProperty("Wicks Color").getValue();

		Color scrollCol = (Color) style.getProperties().getProperty("Scroll").getValue();
		if (colCol.equals(scrollCol)) {
			colCol = ColorUtil.darken(colCol);
		}
		if (colTis.equals(scrollCol)) {
			colTis = ColorUtil.darken(colTis);
		}
		if (cWicks.equals(scrollCol)) {
			cWicks = ColorUtil.darken(cWicks);
		}

		if (mode == InteractionMode.SELECTION) {
			backgCol = ChartColors.BACKGROUND;
			colCol = ChartColors.FOREGROUND;
			colTis = ChartColors.FOREGROUND;
			cWicks = ChartColors.FOREGROUND;
			scrollCol = ChartColors.FOREGROUND;
		}

		Boolean wicksEnabled = (Boolean) pcArray.getProperty("Enable Wicks Color").getValue();

		// Flags for easier if
		boolean isClassic = false;
		boolean isClassicScalable = false;

		Property mode2 = pcArray.getProperty("Candle Size Mode");
		Property candleSize2 = pcArray.getProperty("Candle Size");

		Object modeValue = mode2.getValue();

		// Starting width for the scalable geometry below.
		int temp = candleWidth;

		String size = modeValue.toString();

		if ("Static".equals(size)) {
			Object candleSizeValue = candleSize2.getValue();
			if ("Large".equals(candleSizeValue.toString())) {
				isClassic = true;
			}
		} else if ("Scalable".equals(size)) {
			//Classic Scalable
			isClassicScalable = true;
		}

		ObjectListView data = dataModel.getStartTime().getPlotModel();
		if (data == null) {
			return;
		}

		int index = data.indexOf(item);
		int x = bounds.x + (candleWidth + barSpacing) * index + (candleWidth >> 1);
		int topY = bounds.y;
		int bottomY = bounds.y + bounds.height;

		double len = (double) (bottomY - topY) / (rangeMax - rangeMin);

		double hi = dataModel.getHighValue(item);
		double lo = dataModel.getLowValue(item);
		double op = dataModel.getOpenValue(item);		// Bar might be without Open Value
		double cl = dataModel.getCloseValue((Object) item);

		double realHi = MathUtil.maxIgnoringNaN(hi, op, cl, lo);
		double realLo = MathUtil.minIgnoringNaN(lo, op, cl, hi);

		int opY = bottomY - (int) ((op - rangeMin) * len);
		int clY = bottomY - (int) ((cl - rangeMin) * len);

		// Here is "hack" for cases when hi < op.
		int realHiY = bottomY - (int) ((realHi - rangeMin) * len);
		int realLoY = bottomY - (int) ((realLo - rangeMin) * len);

		if ((bounds.contains(x, realLoY) || bounds.contains(x, realHiY))) {
			GraphicsState stateFigure = getColorizer();
			Color c = op > cl ? colTis : colCol;
			// setting another color for bar
			if (stateFigure.colorFor(item) != null) {
			    c = stateFigure.colorFor(item);
			}
			gg.setColor(c);

			candleBounds.setBounds(0, 0, 0, 0);

			// Classic: blanks columns x-3 to x+2, draws a two-pixel wick, and starts candleBounds
			// at (x-1, top, 2, height).
			if (isClassic) {
				gg.setColor(backgCol);
				for (int i = -3; i < 3; i++) {
					gg.drawLine(x + i, realHiY, x + i, realLoY);
				}

				gg.setColor(c);
				// Draw |

				if (wicksEnabled) {
					gg.setColor(cWicks);
				}
				gg.drawLine(x, realHiY, x, realLoY);
				gg.drawLine(x - 1, realHiY, x - 1, realLoY);

				candleBounds.setBounds(x - 1, (realHiY < realLoY ? realHiY : realLoY), 2, Math.abs(realHiY - realLoY));

				if (! Double.isNaN(op)) {
					gg.setColor(c);

					gg.drawLine(x - 2, opY, x - 2, clY);
					gg.drawLine(x - 1, opY, x - 1, clY);
					gg.drawLine(x, opY, x, clY);
					gg.drawLine(x + 1, opY, x + 1, clY);

					// Widening steps: x-1 with width 2 becomes x-2 with width 6 after the body,
					// then x-3 with width 7 after the border columns.
					candleBounds.setBounds(candleBounds.x < x - 2 ? candleBounds.x : x - 2, candleBounds.y, candleBounds.width + 4,
							candleBounds.height);

					if (wicksEnabled) {
						gg.setColor(cWicks);
					}
					gg.drawLine(x - 3, opY, x - 3, clY);
					gg.drawLine(x + 2, opY, x + 2, clY);
					candleBounds.setBounds(candleBounds.x < x - 3 ? candleBounds.x : x - 3, candleBounds.y, candleBounds.width + 1,
							candleBounds.height);

					if (wicksEnabled) {
						// Draw -
						gg.drawLine(x - 3, opY, x + 2, opY);
						gg.drawLine(x - 3, clY, x + 2, clY);
						candleBounds.setBounds(candleBounds.x < x - 3 ? candleBounds.x : x - 3, candleBounds.y, candleBounds.width, candleBounds.height);
					}
				}
			} else if (isClassicScalable) {
				// The width is made odd, then divided: candleWidth 12 gives 11, then bodyWidth 3,
				// then temp 1.
				if (temp % 2 == 0)
					temp--;

				temp = temp / 3;
				int bodyWidth = temp;
				temp = temp / 2;

				// As in paintCandles, a flat candle gets a synthetic body of about temp rows
				// around the midpoint; otherwise the blanked band covers the whole high to low
				// span.
				boolean figWithoutBase = realHiY != realLoY;
				int rectHiY2 = (realHiY + realLoY) / 2;
				int rectHiY = realHiY;
				int rectLoY = realLoY;

				if (!figWithoutBase) {
					rectHiY = rectHiY2 - temp;
					rectLoY = rectHiY2 + temp;

					rectHiY += temp / 2;
					rectLoY -= temp / 2;
				}

				gg.setColor(backgCol);
				for (int i = -temp - 1; i <= temp + 1; i++) {
					gg.drawLine(x + i, rectHiY - 1, x + i, rectLoY + 1);
				}

				// Draw His AND Tis
				gg.setColor(c);

				if (wicksEnabled) {
					gg.setColor(cWicks);
				}

				// Wick half width from bodyWidth / 10, forced odd; with 1 and bodyWidth up to 6, a
				// single pixel column is drawn.
				int mid1 = bodyWidth / 10;
				if (mid1 % 2 != 1) {
					mid1++;
				}

				if (mid1 == 1 && bodyWidth <= 6) {
					gg.drawLine(x, realHiY, x, realLoY);
				} else {
					for (int i = -mid1; i <= mid1; i++) {
						gg.drawLine(x + i, realHiY, x + i, realLoY);
					}
				}

				candleBounds.setBounds(x, (realHiY < realLoY ? realHiY : realLoY), 1, Math.abs(realHiY - realLoY));

				if (! Double.isNaN(op)) {
					gg.setColor(c);

					// The body spans open to close when the candle has height; otherwise it spans
					// the synthetic rows.
					int realHiY22 = rectHiY;
					int realLoY22 = rectLoY;
					if (figWithoutBase) {
						realHiY22 = opY;
						realLoY22 = clY;
					}
					for (int i = -temp - 1; i <= temp + 1; i++) {
						// Draw "[]"
						gg.drawLine(x + i, realHiY22, x + i, realLoY22);
					}

					// Border lines use the wick colour, and they are drawn only when wick
					// colouring is enabled.
					gg.setColor(cWicks);

					int lineDownOpY = x - temp - 1;
					int lineDownClY = x + temp + 1;

					// If Draw "[]" - there should be border lines
					if (wicksEnabled) {
						int lineUpY = opY;
						int lineDownY = clY;

						if (!figWithoutBase) {
							lineUpY = realHiY22;
							lineDownY = realLoY22;
						}

						// Draw * ---- *
						gg.drawLine(lineDownOpY, lineUpY, lineDownClY, lineUpY);
						gg.drawLine(lineDownOpY, lineDownY, lineDownClY, lineDownY);

						// Draw | ---- |
						gg.drawLine(lineDownOpY, lineUpY, lineDownOpY, lineDownY);
						gg.drawLine(lineDownClY, lineUpY, lineDownClY, lineDownY);
					}

					// candleBounds is replaced by the body box: temp 1 gives x-2 to x+2 and width
					// 6, from rectHiY to rectLoY, which for a candle with height is the full
					// high-low span.
					int rectHiY22 = lineDownOpY;
					int rectWidth = lineDownClY - lineDownOpY + 2;
					candleBounds.setBounds(rectHiY22, rectHiY, rectWidth, rectLoY - rectHiY);
				}
			} else {
				// Small candle: blanks three columns, draws a one-pixel wick with a zero-width
				// bounds, then a three-column body that widens the bounds to start at x-1.
				gg.setColor(backgCol);

				gg.drawLine(x - 1, realHiY, x - 1, realLoY);

				gg.drawLine(x, realHiY, x, realLoY);

				gg.drawLine(x + 1, realHiY, x + 1, realLoY);

				// Draw |
				gg.setColor(c);

				if (wicksEnabled) {
					gg.setColor(cWicks);
				}

				gg.drawLine(x, realHiY, x, realLoY);

				candleBounds.setBounds(x, (realHiY < realLoY ? realHiY : realLoY), 0, Math.abs(realHiY - realLoY));

				if (! Double.isNaN(op)) {
					gg.setColor(c);

					gg.drawLine(x - 1, opY, x - 1, clY);
					gg.drawLine(x, opY, x, clY);
					gg.drawLine(x + 1, opY, x + 1, clY);

					if (wicksEnabled) {
						gg.setColor(cWicks);
						gg.drawLine(x - 1, opY, x - 1, clY);
						gg.drawLine(x + 1, opY, x + 1, clY);

						gg.drawLine(x, opY, x, opY);
						gg.drawLine(x, clY, x, clY);
					}
					candleBounds.setBounds(candleBounds.x < x - 1 ? candleBounds.x : x - 1, candleBounds.y, candleBounds.width + 4,
							candleBounds.height);
				}
			}

			// Paint SCROLL
			gg.setColor(backgCol);
			// A background rectangle separates the candle from ring 1; ring i sits i + 1 pixels
			// out, for example candleBounds (50, 100, 4, 30) with scrollWidth 2 gives rings at
			// (48, 98, 6, 34) and (47, 97, 8, 36).
			gg.drawRect(candleBounds.x - 1, candleBounds.y - 1, candleBounds.width, candleBounds.height + 2);
			gg.setColor(scrollCol);
			for (int i = 1; i <= scrollWidth; i++) {
				gg.drawRect(candleBounds.x - (i + 1), candleBounds.y - (i + 1), candleBounds.width + 2 * i , candleBounds.height + 2 * (i + 1));
			}
			// The final bounds equal the outermost ring: (47, 97, 8, 36) in the example above.
			int newbarX = candleBounds.x - scrollWidth - 1;
			int newbarY = candleBounds.y - scrollWidth - 1;
			int newbarWidth = candleBounds.width + 2 * scrollWidth;
			int newbarHeight = candleBounds.height + 2 * (scrollWidth + 1);
			candleBounds.setBounds(newbarX, newbarY, newbarWidth, newbarHeight);
		}
	}

	/**
	 * Paint method for Point Figure.
	 *
	 */
	private void paintPointFigure(Graphics gg, InteractionMode mode) {
		// Draws one point-and-figure column through paintPointFigureColumn and then boxes its
		// recorded extent; item must be a ColumnData, because it is cast without a check.
		if (item == null || dataModel == null) {
			return;
		}

		Double pointValue = dataModel.getPointValue(item);
		if (Double.isNaN(pointValue)) {
			return;
		}

		ChartSettings3 style = context.getDrawing();
		ChartDisplayOptions dispOpt = context.getChartModel();

		PropertyContainer pc = style.getProperties();
		PropertyContainer pcArray = dispOpt.getViewSettings("Points And Figure");

		int scrollWidth = (Integer) pc.getProperty("Scroll Width").getValue();

		Color xColor = (Color) pcArray.getProperty("X Color").getValue();
		Color oColor = (Color) pcArray.getProperty("O Color").getValue();
		Color monthColor = (Color) pcArray.getProperty("Month Color").getValue();
		Color backgroundColor = (Color) style.getProperties().getProperty("Background").getValue();
		Color scrollColor = (Color) style.getProperties().getProperty("Scroll").getValue();

		// Here the scroll colour is darkened when it equals the background, rather than when it
		// equals a figure colour.
		if (Objects.equals(scrollColor, backgroundColor)) {
			scrollColor = ColorUtil.darken(backgroundColor);
		}

		if (mode == InteractionMode.SELECTION) {
			backgroundColor = ChartColors.BACKGROUND;
			xColor = ChartColors.FOREGROUND;
			oColor = ChartColors.FOREGROUND;
			monthColor = ChartColors.FOREGROUND;
			scrollColor = ChartColors.FOREGROUND;
		}

		boolean smallBar = true;
		// Every value except "Large" selects the small figures.
		String barSize = (String) pcArray.getProperty("Bar Size").getValue();
		if (barSize.equals("Large")) {
			smallBar = false;
		}

		ObjectListView data = this.dataModel.getStartTime().getPlotModel();
		if (data == null) {
			return;
		}

		int index = data.indexOf(this.item);
		int x = bounds.x + (candleWidth + barSpacing) * index + (candleWidth >> 1);
		int topY = bounds.y;
		int bottomY = bounds.y + bounds.height;

		ColumnData pfItem = (ColumnData) item;
		// The top of the column is raised by this amount so the highest box is included; a missing
		// range gives 0.
		double boxSize = pfItem.getRange() == null ? 0 : pfItem.getRange().getHigh();

		double len = (double)(bottomY - topY) / (rangeMax - rangeMin);
		int loY = bottomY - (int)((item.low - rangeMin) * len);
		int hiY = bottomY - (int)((item.high + boxSize - rangeMin) * len);
		int highY = bottomY - (int)((item.last - rangeMin) * len);

		// Skipped when both ends of the column fall outside the plot area.
		if ((bounds.contains(x, loY) || bounds.contains(x, hiY))) {
			paintPointFigureColumn(gg, backgroundColor, xColor, oColor, monthColor,
			(ColumnData) item, !smallBar, x, loY, hiY, highY);

			gg.setColor(backgroundColor);
			// Ring i is drawn at pointFigureBounds - (i + 1) with size + 2(i + 1) - 1; bounds (60,
			// 40, 5, 50) with scrollWidth 1 gives (58, 38, 8, 53), which also becomes the final
			// bounds.
			gg.drawRect(pointFigureBounds.x - 1, pointFigureBounds.y - 1, pointFigureBounds.width + 1, pointFigureBounds.height + 1);
			gg.setColor(scrollColor);
			for (int i = 1; i <= scrollWidth; i++) {
			    gg.drawRect(pointFigureBounds.x - (i + 1), pointFigureBounds.y - (i + 1), pointFigureBounds.width + 2 * (i + 1) - 1, pointFigureBounds.height + 2 * (i + 1) - 1);
			}
			int newbarX = pointFigureBounds.x - (scrollWidth + 1);
			int newbarY = pointFigureBounds.y - (scrollWidth + 1);
			int newbarWidth = pointFigureBounds.width + 2 * (scrollWidth + 1) - 1;
			int newbarHeight = pointFigureBounds.height + 2 * (scrollWidth + 1) - 1;
			pointFigureBounds.setBounds(newbarX, newbarY, newbarWidth, newbarHeight);
			gg.setColor(null);
		}
	}

	/**
	 * Compute the number of horizontal lines to paint and paint the column.
	 */
	private void paintPointFigureColumn(Graphics gg, Color background, Color xColor, Color oColor, Color monthColor, ColumnData c,
		boolean big, int x, int low, int hi, int high) {

		// Blanks the column, divides it into one slot per box, and draws an X, an O or a marker
		// box in each slot; the extent drawn ends up in pointFigureBounds.
		int x1 = 0;
		int y1 = 0;
		int w = 0;
		int h = 0;

		int y = 0;

		// Figure edges are x-2 and x+2 (five columns), widened to x-3 and x+3 (seven columns) for
		// big figures.
		int x11 = x - 2;
		int x22 = x + 2;

		gg.setColor(background);
		for (int i = -2; i < 3; i++) {
		    gg.drawLine(x + i, hi, x + i, low);
		}
		if (big) {
			x11--;
			x22++;
			gg.setColor(background);
			for (int i = -3; i < 4; i++) {
			    gg.drawLine(x + i, hi, x + i, low);
			}
		}
		x1 = x11;
		w = x22 - x11 + 1;

		double boxPrice = c.getRange() == null ? 0 : c.getRange().getLow();
		double boxSize = c.getRange() == null ? 0 : c.getRange().getHigh();
		double length = low - hi;

		// Box count: low 100, high 110, box size 2 and box price 2 give round(12 / 2) = 6; a
		// column 60 pixels tall then gives a boxLength of 10.
		int boxesNumber = (int)Math.round((c.high + boxSize - c.low) / boxPrice);
		double boxLength = length / (double) boxesNumber;
		Color col = xColor;
		// Direction 1 draws in the O colour; in the loop, direction 0 draws crosses and any other
		// value draws circles.
		if (c.getDirection() == 1) {
			col = oColor;
		}
		gg.setColor(col);
		// More boxes than pixels cannot be drawn separately, so the column is filled solid and its
		// full height is recorded.
		if (boxesNumber > length) {
			gg.fillRect(x11, hi, x22 - x11 + 1, low - hi);
			h = low - hi;
			y1 = hi;
		} else {
			for (int i = 0; i < boxesNumber; i++) {
				// Slot i runs from y11 = hi + i * boxLength + 1 to y22 = y11 + boxLength - 2; hi
				// 40, boxLength 10 and i 2 give rows 61 to 69, leaving gaps between slots.
				int y11 = (int)(hi + i * boxLength) + 1;
				int y22 = (int)(y11 + boxLength) - 2;
				int key = -1;
				// The first entry whose value lies in the box's price band [boxLow, boxHigh)
				// replaces the X or O with a marker box in the month colour.
				if (c.size() > 0) {
					double boxLow = c.low + i * boxPrice;
					double boxHigh = boxLow + boxPrice;
					for (int j = 0; j < c.size(); j++) {
						int tempKey = c.getEntryKey(j);
						double tempValue = c.getValueForKey(tempKey);
						if (boxLow <= tempValue && tempValue < boxHigh) {
							key = tempKey;
							break;
						}
					}
				}

				if (key == -1) {
					if (c.getDirection() == 0) {
						paintCross(gg, x11, y11, x22, y22, big);
					} else {
						paintCircle(gg, x11, y11, x22, y22, big);
					}
				} else {
					gg.setColor(monthColor);
					paintBox(gg, x11, y11, x22, y22, key);
					gg.setColor(col);
				}
				// Tracks the bottom of the last slot, so the recorded height ends at the last
				// drawn figure.
				y = y22;
			}
			h = y - hi;
			y1 = hi + 1;
		}
		pointFigureBounds.setBounds(x1, y1, w, h);
	}


	/**
	 * Paint X.
	 */
	private void paintCross(Graphics gg, int x11, int y11, int x22, int y22, boolean b) {
		// Draws the two diagonals; a big figure adds four strokes from the centre to points one
		// pixel inside the top and bottom corners.
		gg.drawLine(x11, y11, x22, y22);
		gg.drawLine(x22, y11, x11, y22);

		if (b) {
			// Subtraction binds tighter than the shift, so this is the midpoint: x11 + (x22 - x11)
			// / 2.
			int x = x11 + (x22 - x11 >> 1);
			int y = y11 + (y22 - y11 >> 1);
			int yAdd = 0;
			// Rows 61 to 69 give a centre of 65, equidistant from both ends, so the upper strokes
			// start one row higher at 64.
			if ((y - y11) == (y22 - y)) {
				yAdd = 1;
			}
			gg.drawLine(x, y - yAdd, x11 + 1, y11);
			gg.drawLine(x, y - yAdd, x22 - 1, y11);
			int yAdd2 = 1;
			gg.drawLine(x, y + yAdd2, x11 + 1, y22);
			gg.drawLine(x, y + yAdd2, x22 - 1, y22);
		}
	}

	/**
	 * Paint O.
	 */
	private void paintCircle(Graphics gg, int x11, int y11, int x22, int y22, boolean b) {
		// A rectangle with its four corner pixels left out; a big figure adds a second ring one
		// pixel inside.
		gg.drawLine(x11 + 1, y11, x22 - 1, y11);
		gg.drawLine(x11 + 1, y22, x22 - 1, y22);
		gg.drawLine(x11, y11 + 1, x11, y22 - 1);
		gg.drawLine(x22, y11 + 1, x22, y22 - 1);

		if (b) {
			gg.drawLine(x11 + 1, y11 + 1, x22 - 1, y11 + 1);
			gg.drawLine(x11 + 1, y22 - 1, x22 - 1, y22 - 1);
			gg.drawLine(x11 + 1, y11 + 1, x11 + 1, y22 - 1);
			gg.drawLine(x22 - 1, y11 + 1, x22 - 1, y22 - 1);
		}
	}

	/**
	 * Paint box.
	 */
	private void paintBox(Graphics gg, int x11, int y11, int x22, int y22, int key) {
		// A full rectangle including corners, distinct from the corner-less circle figure.
		gg.drawLine(x11, y11, x22, y11);
		gg.drawLine(x11, y22, x22, y22);
		gg.drawLine(x11, y11, x11, y22);
		gg.drawLine(x22, y11, x22, y22);
	}

	/**
	 * Set the reference to the data model.
	 */
	public void setDataModel(AbstractChart model) {
		// A new model invalidates the current highlight, so a repaint is requested.
		dataModel = model;
		dirty = true;
	}

	/**
	 * Release the resources.
	 */
	@Override
	public void release() {
		// A second call returns early; the references are dropped before the superclass release.
		if (isReleased2())
			return;
		context = null;
		item = null;
		dataModel = null;
		super.release();
	}

	public void setVisible(boolean visible) {
		// Ignored without a supported view, so visible keeps its last value until one appears.
		if (indicatorName != null) {
			this.visible = visible;
		}
	}

	/**
	 * Call this method every time you switch the context.
	 * This method also refresh the indicator view.
	 */
	public void setContext(ChartSettings2 context) {
		// Re-reads the view name from the new context, which resets the bounds and visibility as
		// described in refreshIndicatorName.
		this.context = context;
		refreshIndicatorName();
	}

	/**
	 * For a supported view, all rectangles are reallocated and a repaint is requested; otherwise
	 * bounds is dropped and dirty is cleared, while visible and the other rectangles are left
	 * untouched.
	 */
	private void refreshIndicatorName() {
		indicatorName = readIndicatorName();
		if (indicatorName != null) {
			bounds = new Rectangle();
			pointFigureBounds = new Rectangle();
			barBounds = new Rectangle();
			candleBounds = new Rectangle();
			// A context switch hides the painter again and replaces the bounds with empty
			// rectangles. Callers must call setVisible and setBounds again afterwards.
			visible = false;
			dirty = true;
		} else {
			// With a null name, every setter guard and paint skips its work, so the null bounds is
			// never touched by them.
			indicatorName = null;
			dirty = false;
			bounds = null;
		}
	}

	/**
	 * Read the name of the active data view - fetched from the
	 * active context object.
	 */
	private String readIndicatorName() {
		// Only the three names handled by the painters are accepted; any other name, or null,
		// yields null.
		String name = context.getChartModel().getActiveDataView();
		if (!"Bars".equals(name)
		&& !"Candles".equals(name)
		&& !"Points And Figure".equals(name)) {
			return null;
		}
		return name;
	}


	/**
	 * Returns the plot's graphics state, or null when there is no data model or no data view.
	 */
	private GraphicsState getColorizer() {
		if (dataModel == null) {
			return null;
		}

		PlotItem plot = dataModel.getDataView();
		if (plot == null) {
			return null;
		}

		GraphicsState stateFigure = plot.getGraphicsState();

		return stateFigure;
	}
}
