/*
 * Maps a price range onto the vertical pixel band of a chart's value scale, picks evenly spaced
 * tick levels with readable labels, and paints the axis line, tick marks, labels, grid lines and
 * value tags. Setters only store the new value and raise the dirty flag. Tick levels and labels
 * are rebuilt lazily by updateTicks the next time paint, getFittedFontSize or measureLabelWidth
 * runs. After a rebuild, paint asks the host font controller to cap the label size at the largest
 * font whose widest label fits the scale width. Each paint resets the previous-tag state, so
 * paintValue calls made after a paint stack their bubbles without overlapping.
 */
package CVS.chart;

import CVS.chart.options.ChartOptions;
import CVS.ProductConfig;
import CVS.LifecycleObject;
import CVS.util.ColorUtil;
import CVS.util.DoubleStrings;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;
import CVS.chart.currency.CurrencyManager;
import CVS.chart.currency.ValueFormatter;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.contract.Money;
import CVS.contract.PriceCodec;
import CVS.quotes.PriceConverter;
import CVS.text.EmphasisManager;
import CVS.text.TextRenderer;
import app.chart.popup.ChartColors;
import app.chart.side.Side;
import app.chart.side.SideCallback;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.Map;
import java.util.Vector;
import javax.swing.SwingConstants;

class PriceScale extends LifecycleObject implements BoundsProvider, FloatSetting, SideCallback {
	/**
	 * Horizontal padding around the labels, set to zero in console or servlet mode;
	 * measureLabelWidth adds both to the widest label, fitFont subtracts the left one from the
	 * available width.
	 */
	public static int leftInset = ProductConfig.isConsoleOrServlet() ? 0 : 10;
	public static int rightInset = ProductConfig.isConsoleOrServlet() ? 0 : 8;

	private boolean visible = true;
	private boolean allowed = true;
	private boolean showTicks = true;

	/**
	 * Guards the tick arrays while they are rebuilt, painted and released.
	 */
	private Object lock = new Object();

	private Color valuesColor;
	private Color valuesLineColor;
	private Color backgroundColor;
	private Font labelFont;
	private Rectangle bounds;
	private Rectangle labelBounds;
	private FontSizeController host;
	private double minValue;
	private double maxValue;
	/**
	 * A blank character means no price unit; formatting and step rounding then fall back to plain
	 * decimals.
	 */
	private char unit;
	/**
	 * Minimum distance between tick levels, never below the unit's own minimum step once set; NaN
	 * means no hint.
	 */
	private double step;
	private int topOffset;
	private int bottomOffset;
	/**
	 * Multiplies the pixel height reserved per tick; 2 gives roughly half as many levels as 1.
	 */
	private int density;
	private ChartSettings2 settings;
	private ChartSurface canvas;
	/**
	 * Value, y and height of the last tag drawn by paintValue, used to push the next tag clear of
	 * it; NaN and -1 mean no tag yet.
	 */
	private double lastValue;
	private int lastY;
	private int lastHeight;
	private double[] tickValues;
	private String[] tickLabels;
	/**
	 * Set by every setter that affects layout; cleared only just before updateTicks rebuilds the
	 * ticks.
	 */
	private boolean dirty;
	private Boolean supportsClip;
	private CharMapper labelFormatter;
	private ValueFormatter tickFormatter;
	protected Side orientation;
	private BarCloseCountdown timeAxis;

	public PriceScale(ChartSurface canvas, FontSizeController host, ChartSettings2 settings) {
		this.host = host;
		this.settings = settings;
		this.canvas = canvas;

		valuesColor = Color.WHITE;
		valuesLineColor = Color.RED;
		backgroundColor = Color.BLACK;
		labelFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		lastValue = Double.NaN;
		lastY = -1;
		lastHeight = -1;
		bounds = new Rectangle();
		labelBounds = new Rectangle();
		supportsClip = ChartOptions.isJavaVersionSupported();
		minValue = Double.NaN;
		maxValue = Double.NaN;
		unit = ' ';
		step = Double.NaN;
		topOffset = 0;
		bottomOffset = 0;
		density = 1;
		tickValues = null;
		tickLabels = null;
		dirty = false;
		// Registration comes before loadColors so the host can adjust this scale's font;
		// loadColors then replaces the default colors whenever settings are given.
		this.host.addTarget(this);
		loadColors();
	}

	@Override
	public void release() {
		// Makes release idempotent, so the host is unregistered only once.
		if (isReleased2()) return;
		super.release();

		host.removeTarget(this);
		host = null;
		settings = null;
		tickFormatter = null;
		synchronized (lock) {
			tickValues = null;
		}
		tickLabels = null;
		canvas = null;
	}

	public void paint(Graphics graphics, InteractionMode paintMode, Divider divider) {
		try {
			if (!isVisible()) return;

			// Painting holds the lock so the tick arrays cannot be swapped or cleared halfway
			// through a frame.
			synchronized (lock) {
				Color fillColor = canvas.getFillColor();
				if (fillColor != null) {
					// A color equal to the canvas fill would be invisible, so it is swapped for an
					// adjusted color and kept for later paints.
					if (fillColor.equals(valuesLineColor)) {
						valuesLineColor = ColorUtil.chooseAdjustedColor(valuesLineColor);
					}

					if (fillColor.equals(valuesColor)) {
						valuesColor = ColorUtil.chooseAdjustedColor(valuesColor);
					}
				}

				if (paintMode == InteractionMode.SELECTION) {
					graphics.setColor(ChartColors.FOREGROUND);
				} else {
					graphics.setColor(valuesLineColor);
				}
				graphics.drawLine(bounds.x, bounds.y, bounds.x, bounds.y + bounds.height);

				int top = bounds.y + topOffset;
				int bottom = bounds.y + bounds.height - bottomOffset;
				// An empty or inverted band, for example when the offsets exceed the height,
				// leaves only the axis line drawn.
				if (top >= bottom) return;

				if (dirty) {
					dirty = false;
					updateTicks();
					// The rebuild may change label widths, so the host is told the size that now
					// fits.
					notifySizeChanged();
				}

				double[] values = tickValues;
				String[] labels = tickLabels;
				if (values == null || labels == null) return;
				// Pixels per value unit; for a band of 480 px and a range of 100 to 200 this is
				// 4.8.
				double coef = (bottom - top) / (maxValue - minValue);

				Rectangle clip = canvas.getVisibleRect();
				Rectangle visibleRect = bounds;
				boolean console = clip != null && ProductConfig.isConsoleOrServlet();
				boolean intersects = clip != null && clip.intersects(visibleRect);
				if (intersects) {
					visibleRect = clip.intersection(visibleRect);
				}
				// The clip is the part of the canvas's visible area that overlaps the scale, or
				// the whole scale in console mode. It is restored to the canvas visible rectangle
				// afterwards, not to the caller's earlier clip.
				if (intersects || console) {
					graphics.setClip(visibleRect.x, visibleRect.y, visibleRect.width, visibleRect.height);
					if (Side.isLeft(orientation)) {
						graphics.setClip(visibleRect.x, visibleRect.y, visibleRect.width - bounds.x, visibleRect.height);
					}
				}

				drawTicks((Graphics2D) graphics, labelFont, values, labels, top, bottom, minValue, maxValue, bounds, paintMode);

				if (intersects || console) {
					graphics.setClip(clip.x, clip.y, clip.width, clip.height);
				}

				//show or hide horizontal lines
				if (showTicks) {
					for (int i = 0; i < values.length; i++) {
						// Same mapping as valueToY: the range minimum lands on the bottom pixel
						// and higher values move up.
						int y = bottom - (int) ((values[i] - minValue) * coef);
						if (paintMode == InteractionMode.SELECTION) {
							graphics.setColor(ChartColors.FOREGROUND);
						}
						divider.drawHorizontalLine(graphics, paintMode, y);
					}
				}

				// Clearing the last-tag state makes the first paintValue after this paint start a
				// fresh stack of tags.
				lastValue = Double.NaN;
				lastY = -1;
				lastHeight = -1;
			}

		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "Charts - paint scale");
		}
	}

	/**
	 * Draws a 5 pixel tick mark toward the label side at each level, then the label. On the right
	 * side labels start at a fixed x; on the left side each one is right-aligned against the
	 * scale's right edge.
	 */
	private void drawTicks(Graphics graphics, Font font, double[] values, String[] labels, int top, int bottom, double minValue, double maxValue, Rectangle bounds, InteractionMode paintMode) {
		try {
			double coef = (bottom - top) / (maxValue - minValue);

			graphics.setFont(font);
			TextRenderer renderer = EmphasisManager.getInstance().getRenderer(null);
			if (Side.isRight(orientation)) {
				labelBounds.x = bounds.x + leftInset;
			}
			// Only the width changes per label, so the height is measured once.
			labelBounds.height = renderer.measureHeight(font);

			for (int i = 0; i < values.length; i++) {
				String label = labels[i];
				int labelY = bottom - (int) ((values[i] - minValue) * coef);

				labelBounds.width = renderer.measureWidth(label, font, false, unit);
				labelBounds.y = labelY;

				//the tick mark
				if (paintMode == InteractionMode.SELECTION) {
					graphics.setColor(ChartColors.FOREGROUND);
				} else {
					graphics.setColor(valuesLineColor);
				}

				if (Side.isRight(orientation)) {
					graphics.drawLine(bounds.x, labelY, bounds.x + 5, labelY);
				} else {
					graphics.drawLine(bounds.width, labelY, bounds.width - 5, labelY);
				}

				//the labels
				if (paintMode == InteractionMode.SELECTION) {
					graphics.setColor(ChartColors.FOREGROUND);
				} else {
					graphics.setColor(valuesColor);
				}

				if (Side.isLeft(orientation)) {
					labelBounds.x = bounds.width - labelBounds.width - leftInset;
				}
				renderer.drawText(graphics, labelBounds, SwingConstants.LEFT, SwingConstants.BOTTOM, graphics.getColor(), unit, label);
			}

		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "Charts - draw values on the scale");
		}
	}

	/**
	 * Finds the largest font size from 9 to 36 whose widest label, plus the left inset, is
	 * narrower than the given width. Missing graphics or labels, or a non-positive width, return
	 * size 36.
	 */
	private Font fitFont(Graphics graphics, Font font, String[] labels, int width) {
		if (labels == null || graphics == null || (width <= 0)) {
			if (font.getSize2D() == 36) {
				return font;
			}
			return FontFactory.deriveFontBySize(font, 36);
		}

		// With no tick labels yet, the label of the range midpoint stands in as the sample, for
		// example 150 for a range of 100 to 200.
		if (labels.length == 0) {
			//when no labels exist, measure a label for the middle of the range
			int top = bounds.y + topOffset;
			int bottom = bounds.y + bounds.height - bottomOffset;
			if (Double.isInfinite(minValue) || Double.isInfinite(maxValue) || (top >= bottom) || unit == ' ') {
				if (font.getSize2D() == 36) {
					return font;
				}
				return FontFactory.deriveFontBySize(font, 36);
			}
			labels = new String[1];
			double testValue = (maxValue + minValue) / 2.0;
			labels[0] = PriceCodec.formatValue(unit, testValue);
		}

		FontMetrics metrics = graphics.getFontMetrics(font);
		TextRenderer renderer = EmphasisManager.getInstance().getRenderer(null);

		String longest = "";
		int longestWidth = 0;
		for (int i = 0; i < labels.length; i++) {
			int labelWidth = measureTextWidth(labels[i], renderer, font, true);
			if (labelWidth > longestWidth) {
				longest = labels[i];
				longestWidth = labelWidth;
			}
		}

		// Tick labels may be measured at reduced width; a wider clock label forces plain metrics
		// so the clock text is never squeezed.
		boolean multiLine = true;
		if (timeAxis != null) {
			if (timeAxis.isSupportedBarType()) {
				//if the time is shown on the scale, compensate for that because it can be wider
				String timeLabel = "hh:mm:ss";
				if (timeLabel != null) {
					int timeLabelWidth = metrics.stringWidth(timeLabel);
					if (timeLabelWidth > longestWidth) {
						longest = timeLabel;
						longestWidth = timeLabelWidth;
						multiLine = false;
					}
				}
			}
		}

		Font defaultFont = font;
		float low = 9;
		float high = 36;
		float step = 1;
		int leftInset = PriceScale.leftInset;
		// Binary search with step 1: starting from 9 and 36, size 23 is tried first (22.5 rounds
		// up). If it fits, low becomes 24; otherwise high becomes 22. The search stops when low
		// and high are one step apart.
		while (Float.compare(low, high - step) < 0) {
			float size = Math.round((low + high) / 2 / step) * step;

			Font testFont = FontFactory.deriveFontBySize(defaultFont, size);
			int lineWidth = measureTextWidth(longest, renderer, testFont, multiLine);
			if ((lineWidth + leftInset) < width) {
				low = size + step;
			} else {
				high = size - step;
			}
		}

		// The sizes from high down to low are still untested; the largest of them that fits is
		// returned. Otherwise the result is one step below low, but never below the smallest size.
		while (Float.compare(low, high) <= 0) {
			Font testFont = FontFactory.deriveFontBySize(defaultFont, high);
			int lineWidth = measureTextWidth(longest, renderer, testFont, multiLine);
			if ((lineWidth + leftInset) < width) {
				return testFont;
			}
			high -= step;
		}

		// Nothing from low to high fit, so the last size known to fit, or the minimum of 9, is
		// used.
		Font result = FontFactory.deriveFontBySize(defaultFont, Math.max(low - step, 9));
		return result;
	}

	/**
	 * Draws a bubble tag for one value at the scale edge, with an optional second line for the
	 * abbreviation. A tag that would overlap the previous one is moved above or below it, and a
	 * connector line still points to the true value's y. Calls made after paint are stacked in
	 * call order.
	 */
	public void paintValue(Graphics graphics, InteractionMode paintMode, double value, String label, Color color, String abbrev) {
		try {
			if (!isVisible()) return;
			if (Double.isNaN(value) || (label == null)) return;
			if (Double.isInfinite(minValue) || Double.isInfinite(maxValue)) return;
			int top = bounds.y + topOffset;
			int bottom = bounds.y + bounds.height - bottomOffset;
			if (top >= bottom) return;

			double coef = (bottom - top) / (maxValue - minValue);
			int trueValueY = bottom - (int) ((value - minValue) * coef); //computed without overlapping avoidance
			int exactTrueY = trueValueY;
			int valueY = exactTrueY;

			graphics.setFont(labelFont);
			TextRenderer renderer = EmphasisManager.getInstance().getRenderer(null);
			int labelHeight = renderer.measureHeight(labelFont);
			int labelWidth = renderer.measureWidth(label, labelFont, false, unit);
			int height = labelHeight;
			// A non-null abbreviation doubles the bubble height, and the bubble widens to fit
			// whichever line is longer.
			boolean twoLineText = abbrev != null;

			if (twoLineText) {
				height = labelHeight * 2;
				labelWidth = Math.max(labelWidth, graphics.getFontMetrics(labelFont).stringWidth(abbrev));
			}

			//avoid overlapping
			if (!Double.isNaN(lastValue)) {
				// Example: with the last tag at y 200 and height 14, a higher value that would sit
				// at y 195 overlaps because 200 < 209, so it moves to 200 - 14 - 2 = 184. Lower
				// values are pushed downward the same way.
				if (value >= lastValue) {
					if (lastY < (valueY + lastHeight)) {
						valueY = lastY - lastHeight - 2;
					}
				} else {
					if (lastY > (valueY - lastHeight)) {
						valueY = lastY + lastHeight + 2;
					}
				}
			}

			lastValue = value;
			lastY = valueY;
			lastHeight = height;

			Rectangle clip = canvas.getVisibleRect();
			Rectangle visibleRect = bounds;

			boolean console = clip != null && ProductConfig.isConsoleOrServlet();
			boolean intersects = clip != null && clip.intersects(visibleRect);
			if (intersects) {
				visibleRect = bounds.intersection(clip);
			}
			if (intersects || console) {
				graphics.setClip(visibleRect.x, visibleRect.y, visibleRect.width, visibleRect.height);
			}

			// Only a color equal to the chart background is adjusted; the tag color still applies
			// otherwise.
			if (backgroundColor.equals(color)) {
				//avoid painting the tag in the same color as the chart's background
				color = ColorUtil.chooseAdjustedColor(color);
			}
			//fill the bubble
			if (Side.isRight(orientation)) {
				// The bubble's top is height - 1 pixels above valueY, so its bottom edge sits on
				// the tag's y.
				fillBubble(graphics, paintMode, bounds.x + 9, valueY - height + 1, labelWidth + 2, height, color);
			} else {
				fillBubble(graphics, paintMode, bounds.width - labelWidth - 9 - 2 - 1, valueY - height + 1, labelWidth + 2, height, color);
			}

			Graphics2D graphics2D = (Graphics2D) graphics;
			if (twoLineText) {
				// Passing three label heights centers the main label and connector 1.5 label
				// heights above valueY, the middle of the upper of the bubble's two rows; the
				// abbreviation goes into the one-label-high row ending at valueY.
				drawValueTag(graphics2D, labelFont, label, exactTrueY, labelHeight * 3, valueY, bounds, color, paintMode);

				drawBubbleText(graphics2D, labelFont, abbrev, exactTrueY, labelHeight, valueY, bounds, paintMode);
			} else {
				drawValueTag(graphics2D, labelFont, label, exactTrueY, height, valueY, bounds, color, paintMode);
			}

			if (intersects || console) {
				graphics.setClip(clip.x, clip.y, clip.width, clip.height);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "Charts - paint a value on the values scale");
		}
	}

	/**
	 * Draws the connector from the tag's vertical center to the true value at the axis, then the
	 * label in the background color so it stands out on the filled bubble. The antialiasing hint
	 * is turned on only for the diagonal connector and then restored.
	 */
	private void drawValueTag(Graphics graphics, Font font, String label, int valueY, int height, int valueTagY, Rectangle bounds, Color color, InteractionMode paintMode) {
		try {
			if (paintMode == InteractionMode.SELECTION) {
				graphics.setColor(ChartColors.FOREGROUND);
			} else {
				graphics.setColor(color);
			}

			Graphics2D graphics2D = (Graphics2D) graphics;
			Object hint = graphics2D.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
			graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			if (Side.isRight(orientation)) {
				graphics2D.drawLine(bounds.x + 10, valueTagY - (height >> 1), bounds.x + 1, valueY);
			} else {
				graphics2D.drawLine(bounds.width - 10, valueTagY - (height >> 1), bounds.width - 1, valueY);
			}

			graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);

			if (paintMode == InteractionMode.SELECTION) {
				graphics.setColor(ChartColors.BACKGROUND);
			} else {
				graphics.setColor(backgroundColor);
			}

			TextRenderer renderer = EmphasisManager.getInstance().getRenderer(null);
			if (Side.isRight(orientation)) {
				labelBounds.x = bounds.x + 11;
			} else {
				int labelWidth = renderer.measureWidth(label, font, false, unit);
				labelBounds.x = bounds.width - 11 - labelWidth;
			}
			// The text box spans the given height ending at valueTagY, and the text is centered in
			// it vertically.
			labelBounds.y = valueTagY - height + 1;
			labelBounds.width = bounds.width;
			labelBounds.height = height;

			renderer.drawText(graphics, labelBounds, SwingConstants.LEFT, SwingConstants.CENTER, graphics.getColor(), unit, label);
		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "Charts - draw a value's text on the values scale");
		}
	}

	/**
	 * Draws the abbreviation with desktop rendering hints. It restores the caller's hints, font
	 * and color afterwards, even when drawing fails, because the restore runs after the catch.
	 */
	private void drawBubbleText(Graphics graphics, Font font, String label, int valueY, int height, int valueTagY, Rectangle bounds, InteractionMode paintMode) {
		Graphics2D graphics2D = (Graphics2D) graphics;
		RenderingHintsCache hintsCache = RenderingHintsCache.getInstance();
		Map oldHints = hintsCache.getHints(graphics2D);
		Font oldFont = graphics2D.getFont();
		Color oldColor = graphics2D.getColor();
		try {
			graphics.setFont(font);
			hintsCache.setHints(graphics2D, hintsCache.getDesktopHints());
			if (paintMode == InteractionMode.SELECTION) {
				graphics.setColor(ChartColors.BACKGROUND);
			} else {
				graphics.setColor(backgroundColor);
			}

			FontMetrics metrics = graphics.getFontMetrics(font);
			//adjust for height and ascent so that the text is centered and
			//contained in the upper rectangle
			int y = valueTagY - height + 1 + (height - metrics.getHeight()) / 2 + metrics.getAscent();
			int x = 0;
			if (Side.isRight(orientation)) {
				x = bounds.x + 11;
			} else {
				int labelWidth = EmphasisManager.getInstance().getRenderer(null).measureWidth(label, font, false, unit);
				x = bounds.width - 11 - labelWidth;
			}
			graphics2D.drawString(label, x, y);

		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "Charts - draw additional text inside the price bubble");
		}

		//restore graphics
		hintsCache.setHints(graphics2D, oldHints);
		graphics2D.setFont(oldFont);
		graphics2D.setColor(oldColor);
	}

	private void fillBubble(Graphics graphics, InteractionMode paintMode, int x, int y, int width, int height, Color color) {
		if (!isVisible()) return;

		if (paintMode == InteractionMode.SELECTION) {
			graphics.setColor(ChartColors.FOREGROUND);
		} else {
			graphics.setColor(color);
		}
		// The line-by-line branch draws the top and bottom rows one pixel shorter at each end,
		// giving cut corners instead of an arc-based rounded rectangle.
		if (ChartOptions.isNotRestricted()) {
			graphics.drawLine(x + 1, y, x + width - 1, y);
			for (int i = y + 1; i < (y + height); i++) {
				graphics.drawLine(x, i, x + width, i);
			}
			graphics.drawLine(x + 1, y + height, x + width - 1, y + height);
		} else {
			graphics.fillRoundRect(x, y, width, height, 3, 3);
		}
	}

	/**
	 * Rebuilds tick levels and labels from the current range, band, font, density, unit and
	 * formatter. Any early exit leaves both arrays null, which paint treats as nothing to draw.
	 */
	private void updateTicks() {
		synchronized (lock) {
			tickValues = null;
			tickLabels = null;

			int top = bounds.y + topOffset;
			int bottom = bounds.y + bounds.height - bottomOffset;
			if (top >= bottom) return;
			if (Double.isInfinite(minValue) || Double.isInfinite(maxValue)) return;

			double maxVal = maxValue;
			//leave room for a label at the top when the top offset is smaller than the font
			if (topOffset < labelFont.getSize()) {
				maxVal = maxValue - labelFont.getSize() * (maxValue - minValue) / (bottom - top);
			}

			// Each tick gets density times the font size in pixels; 500 px at 12 pt and density 1
			// gives 41.
			int count = (bottom - top) / (density * labelFont.getSize());
			tickValues = computeTickValues(minValue, maxVal, count, step);

			int sameValueCount = 0;
			tickLabels = new String[tickValues.length];
			boolean currencyAvailable = CurrencyManager.isAvailable(tickFormatter);
			double[] tickNumericValues = new double[tickValues.length];

			// Each label is parsed back to a number so that levels rendered to the same text can
			// be found. With a currency formatter the formatted text is parsed as money; otherwise
			// the unit-formatted or decimal text is parsed with the unit.
			for (int i = 0; i < tickValues.length; i++) {
				if (currencyAvailable) {
					int fraction = MathUtil.decimalPlaces(tickValues[i]);
					String formatted = tickFormatter.format(tickValues[i]);
					if (unit != ' ') {
						formatted = tickFormatter.format(tickValues[i], unit);
					}
					tickLabels[i] = formatted;
					tickNumericValues[i] = Money.parseAmount(formatted);
				} else {
					//compute the label text and compare to make sure computation of step is accurate
					String text = DoubleStrings.formatDecimal(tickValues[i], MathUtil.decimalPlaces(tickValues[i]));
					if (unit != ' ') {
						text = PriceCodec.formatValue(unit, tickValues[i]);
						tickLabels[i] = formatTick(unit, tickValues[i]);
					} else {
						tickLabels[i] = DoubleStrings.formatDecimal(tickValues[i], MathUtil.decimalPlaces(tickValues[i]));
					}
					tickNumericValues[i] = PriceCodec.parseValue(unit, text);
				}

				//count how many values translate to the same label and compensate
				if (i > 0) {
					if (Double.compare(tickNumericValues[i], tickNumericValues[i - 1]) == 0) {
						sameValueCount++;
					} else {
						if (unit != ' ') {
							// Requires three earlier levels, so it only acts from index 3 on. It
							// only adjusts a run of exactly two equal labels that the current
							// level ends.
							if (i > 2) {
								//when two adjacent levels have the same label, move the second one by a step
								if (Double.compare(tickNumericValues[i - 1], tickNumericValues[i - 2]) == 0) {
									if (Double.compare(tickNumericValues[i - 2], tickNumericValues[i - 3]) != 0) {
										tickNumericValues[i - 1] = tickNumericValues[i - 2] + step;
										if (Double.compare(tickNumericValues[i - 1], tickNumericValues[i]) != 0) {
											tickLabels[i - 1] = PriceCodec.formatValue(unit, tickNumericValues[i - 1]);
											sameValueCount--;
										}
									}
								}
							}
						}
					}
				}
			}

			if (sameValueCount > 0) {
				try {
					//skip the levels without distinct labels
					double[] newTickValues = new double[tickNumericValues.length - sameValueCount];
					String[] newTickLabels = new String[tickLabels.length - sameValueCount];
					int num = 0;
					for (int i = 0; i < tickNumericValues.length; i++) {
						if (i == 0 || Double.compare(tickNumericValues[i], tickNumericValues[i - 1]) != 0) {
							newTickValues[num] = tickValues[i];
							newTickLabels[num] = tickLabels[i];
							num++;
						}
					}
					tickValues = newTickValues;
					tickLabels = newTickLabels;
				} catch (Throwable e) {}
			}
		}
	}

	/**
	 * Returns evenly spaced levels strictly above low and at most high, except that a low lying
	 * exactly on a step is included. An empty array means no usable spacing, and results longer
	 * than count + 2 are discarded.
	 */
	private double[] computeTickValues(double low, double high, int count, double stepHint) {
		if (Double.isNaN(high) || Double.isNaN(low) || (count == 0) || (Double.compare(low, high) >= 0)) return new double[0];

		double step = niceStep((high - low) / count);
		if (Double.isNaN(step) || (Double.compare(step, 0) <= 0)) return new double[0];

		if (!Double.isNaN(stepHint) && (Double.compare(stepHint, 0) > 0)) {
			//round up to a multiple of the step hint, never smaller than the computed step
			double stepUnit = stepHint;
			// Raises the step to a multiple of the hint; for step 2 and hint 0.75 the truncated
			// multiple is 1.5, which is less than 2, so the step becomes 2.25.
			double multiple = (long) (step / stepUnit) * stepUnit;
			if (step > multiple) {
				multiple += stepUnit;
			}
			step = multiple;
		}

		// Example with step 2, low 101.3 and high 108.9: the ratios are 50 and 54, bottom is 100,
		// and the levels are 102, 104, 106 and 108.
		long lowRatio = (long) (low / step);
		long highRatio = (long) (high / step);
		double bottom = lowRatio * step;

		int length = (int) (highRatio - lowRatio);
		// When low is exactly 100 in that example, bottom moves down to 98 and one level is added,
		// so 100 itself becomes the first level.
		if (Double.compare(low, bottom) == 0) {
			bottom -= step;
			length++;
		}

		//just to be safe
		if (length > (count + 2)) return new double[0];

		double[] values = new double[length];
		for (int i = 0; i < values.length; i++) {
			values[i] = bottom + step * (i + 1);
		}
		return values;
	}

	/**
	 * Returns the smallest value from a fixed 1-2-5 style series that is at least the given
	 * spacing. For spacings below 1 it first searches decimal series such as 0.000 up to 0.500;
	 * for 0.037 the result is 0.05. Spacings not matched there, or of 1 or more, go to
	 * whole-number series of growing digit counts until one reaches the value.
	 */
	private double niceStep(double value) {
		int digit = 0;

		if (value < 1) {
			int numberOfDecimalPlaces = MathUtil.decimalPlaces(value);
			for (int i = numberOfDecimalPlaces; i != 0; i--) {
				double[] steps = stepSeries(i);
				for (int j = 0; j < steps.length; j++)
					if (steps[j] >= value) {
						return steps[j];
					}
			}
			digit = 0;
		} else {
			digit = MathUtil.countMultiples(10.0, value);
		}

		for (int i = digit + 1;; i++) {
			double[] steps = stepsOfDigits(i);
			for (int j = 0; j < steps.length; j++)
				if (steps[j] >= value) {
					return steps[j];
				}
		}
	}

	/**
	 * One digit gives 0 to 5 and two digits give 10 to 50. Three or more digits give the hundred
	 * series with extra zeros, so 4 digits yield 1000 to 5000.
	 */
	private double[] stepsOfDigits(int digits) {
		String[] strings;
		if (digits == 1) {
			strings = digitSteps();
		} else if (digits == 2) {
			strings = tenSteps();
		} else {
			strings = hundredSteps();
			String zeros = "";
			for (int i = 3; i < digits; i++)
				zeros += "0";
			for (int i = 0; i < strings.length; i++) {
				strings[i] += zeros;
			}
		}
		double[] values = new double[strings.length];
		for (int i = 0; i < strings.length; i++) {
			values[i] = Double.parseDouble(strings[i]);
		}
		return values;
	}

	/**
	 * Concatenates ascending decimal series for 1 to maxDigits digits; for 3 they are 0.000–0.005,
	 * 0.010–0.050 and 0.100–0.500.
	 */
	private double[] stepSeries(int maxDigits) {
		Vector values = new Vector();
		for (int actDigits = 1; actDigits <= maxDigits; actDigits++) {
			String[] strings;
			if (actDigits == 1) {
				strings = digitSteps();
			} else if (actDigits == 2) {
				strings = tenSteps();
			} else {
				strings = hundredSteps();
			}

			String zeros = "";
			for (int i = 0; i < (maxDigits - actDigits); i++)
				zeros += "0";
			for (int i = 0; i < strings.length; i++) {
				strings[i] = "0." + zeros + strings[i];
			}

			for (int i = 0; i < strings.length; i++) {
				values.addElement(strings[i]);
			}
		}

		double[] result = new double[values.size()];
		for (int i = 0; i < values.size(); i++) {
			result[i] = Double.parseDouble((String) values.elementAt(i));
		}
		return result;
	}

	private String[] digitSteps() {
		String[] result = new String[4];
		result[0] = "0";
		result[1] = "1";
		result[2] = "2";
		result[3] = "5";
		return result;
	}

	private String[] tenSteps() {
		String[] result = new String[6];
		result[0] = "10";
		result[1] = "12";
		result[2] = "15";
		result[3] = "20";
		result[4] = "25";
		result[5] = "50";
		return result;
	}

	private String[] hundredSteps() {
		String[] result = new String[7];
		result[0] = "100";
		result[1] = "120";
		result[2] = "125";
		result[3] = "150";
		result[4] = "200";
		result[5] = "250";
		result[6] = "500";
		return result;
	}

	public void setRange(double minValue, double maxValue) {
		// Double.compare treats two NaN values as equal, so re-setting an unset range does not
		// mark the scale dirty.
		if (Double.compare(minValue, this.minValue) == 0 && Double.compare(maxValue, this.maxValue) == 0) return;

		this.minValue = minValue;
		this.maxValue = maxValue;
		dirty = true;
	}

	@Override
	public double getMinValue() {
		return minValue;
	}

	@Override
	public double getMaxValue() {
		return maxValue;
	}

	public void setLabelFormatter(CharMapper formatter) {
		labelFormatter = formatter;
	}

	public void setUnitAndStep(char unit, double step) {
		// The early exit compares the raw argument with the stored step, which may have been
		// raised to the unit minimum.
		if (this.unit == unit && Double.compare(this.step, step) == 0) return;

		this.unit = unit;

		//the step is never smaller than the unit's minimum step
		double minStep = PriceCodec.getUnit(unit);
		if (Double.isNaN(step) || (step < minStep)) step = minStep;
		this.step = step;
		dirty = true;
	}

	public void setOffsets(int top, int bottom) {
		if (topOffset == top && bottomOffset == bottom) return;

		topOffset = top;
		bottomOffset = bottom;
		dirty = true;
	}

	@Override
	public int getTopOffset() {
		return topOffset;
	}

	@Override
	public int getBottomOffset() {
		return bottomOffset;
	}

	public void setDensity(int density) {
		if (this.density == density) return;

		this.density = density;
		dirty = true;
	}

	public void setBounds(int x, int y, int width, int height) {
		// An unchanged rectangle leaves the cached ticks valid.
		if (bounds.x == x && bounds.y == y && bounds.width == width && bounds.height == height) return;
		bounds.setBounds(x, y, width, height);
		dirty = true;
	}

	@Override
	public Rectangle getBounds() {
		return bounds;
	}

	@Override
	public void setValue(float newFontSize) {
		// Part of the font-size setting the host drives; a change in size triggers a tick rebuild
		// because the tick count depends on font size.
		if (newFontSize != labelFont.getSize2D()) {
			labelFont = FontFactory.deriveFontBySize(labelFont, newFontSize);
			dirty = true;
		}
	}

	@Override
	public float getValue() {
		return labelFont.getSize2D();
	}

	@Override
	public float getFittedFontSize() {
		if (dirty) {
			dirty = false;
			updateTicks();
		}

		// Ten pixels are kept free of the scale width when fitting the label font.
		return fitFont(canvas.getGraphics(), labelFont, tickLabels, bounds.width - 10).getSize2D();
	}

	@Override
	public void applyFont() {
		// Takes the host's current face but keeps this scale's own size.
		labelFont = FontFactory.deriveFontBySize(host.getFont(), getValue());
	}

	/**
	 * Returns the width the scale needs: its widest tick label, or the clock placeholder when the
	 * time axis shows one, plus both insets. Returns 0 without a font, graphics or labels.
	 */
	public int measureLabelWidth(Font font) {
		if (font == null) return 0;

		Graphics graphics = canvas.getGraphics();
		if (graphics == null) return 0;

		if (dirty) {
			dirty = false;
			updateTicks();
		}

		String[] labels = tickLabels;
		if (labels == null || labels.length == 0) return 0;

		int width = 0;
		TextRenderer renderer = EmphasisManager.getInstance().getRenderer(null);
		for (int i = 0; i < labels.length; i++) {
			String label = labels[i];
			if (label == null) continue;

			int lineWidth = measureTextWidth(label, renderer, font, true);
			if (lineWidth > width) {
				width = lineWidth;
			}
		}

		if (timeAxis != null) {
			if (timeAxis.isSupportedBarType()) {
				//if the time is shown on the scale, compensate for that because it can be wider
				String timeLabel = "hh:mm:ss";
				if (timeLabel != null) {
					int timeLabelWidth = measureTextWidth(timeLabel, renderer, font, false);
					if (timeLabelWidth > width) {
						width = timeLabelWidth;
					}
				}
			}
		}

		return width + leftInset + rightInset;
	}

	/**
	 * The reduced-width path lets the text renderer measure the label in its compact form for the
	 * unit; the other path measures plain font metrics.
	 */
	private int measureTextWidth(String text, TextRenderer renderer, Font font, boolean allowReducedWidth) {
		if (text == null) return 0;
		if (font == null) return 0;

		int lineWidth;
		if (allowReducedWidth) {
			lineWidth = renderer.measureWidth(text, font, true, unit);
		} else {
			lineWidth = FallbackFont.getMetrics(font).stringWidth(text);
		}
		return lineWidth;
	}

	/**
	 * Only a fitted size that differs from the current one is reported, and never after release or
	 * once the host is gone.
	 */
	private void notifySizeChanged() {
		if (isReleased2()) return;

		float fontSize = labelFont.getSize2D();
		float fittedFontSize = getFittedFontSize();
		if ((fontSize != fittedFontSize) && (host != null)) {
			host.limitSize(this, fittedFontSize);
		}
	}

	public void applyDefaults(ChartSettings2 settings) {}

	public void setSettings(ChartSettings2 settings) {
		this.settings = settings;
		loadColors();
	}

	private void loadColors() {
		ChartSettings2 currentSettings = settings;
		if (currentSettings != null) {
			ChartSettings3 colors = currentSettings.getDrawing();
			// The three keys of the drawing settings replace the colors, and the ticks are rebuilt
			// with them on the next paint.
			valuesColor = colors.getColor("Values");
			valuesLineColor = colors.getColor("ValuesLine");
			backgroundColor = colors.getColor("Background");
			dirty = true;
		}
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * The scale paints only when both shown and allowed.
	 */
	public boolean isVisible() {
		if (!visible) return false;

		return allowed;
	}

	public void setAllowed(boolean allowed) {
		this.allowed = allowed;
	}

	public void setShowTicks(boolean showTicks) {
		this.showTicks = showTicks;
	}

	/**
	 * Integer.MAX_VALUE marks a value that cannot be placed. Example: with bounds y 0, height 500,
	 * offsets 10 and a range of 100 to 200, value 150 maps to 490 - 240 = 250.
	 */
	public int valueToY(double value) {
		if (Double.isNaN(value) || Double.isNaN(minValue) || Double.isNaN(maxValue)) return Integer.MAX_VALUE;

		int top = bounds.y + topOffset;
		int bottom = bounds.y + bounds.height - bottomOffset;

		// A zero-width range maps only its single value, to the top edge.
		if (Double.compare(minValue, maxValue) == 0) {
			return (Double.compare(minValue, value) == 0) ? top : Integer.MAX_VALUE;
		} else {
			int y = bottom - (int) ((value - minValue) * (bottom - top) / (maxValue - minValue));
			return y;
		}
	}

	/**
	 * Inverse of valueToY: y 250 in the same example gives 100 + 240 × 100 / 480 = 150. The
	 * MAX_VALUE sentinel maps back to NaN.
	 */
	public double yToValue(int y) {
		if (y == Integer.MAX_VALUE) return Double.NaN;

		int top = bounds.y + topOffset;
		int bottom = bounds.y + bounds.height - bottomOffset;

		double result;
		if (top == bottom) {
			result = (top == y) ? minValue : Double.NaN;
		} else {
			result = minValue + (bottom - y) * (maxValue - minValue) / (bottom - top);
		}
		return result;
	}

	public void setTickFormatter(ValueFormatter tickFormatter) {
		this.tickFormatter = tickFormatter;
		dirty = true;
	}

	private String formatTick(char unit, double value) {
		// The label formatter can replace the unit character before the value is formatted.
		if (labelFormatter != null) {
			unit = labelFormatter.mapChar(unit);
		}

		return PriceConverter.formatValue(value, unit);
	}

	@Override
	public void onSideChanged(Side newSide) {
		orientation = newSide;
	}

	Side getOrientation() {
		return orientation;
	}

	void setTimeAxis(BarCloseCountdown timeAxis) {
		this.timeAxis = timeAxis;
	}
}
