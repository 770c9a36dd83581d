/*
 * Builds and paints the vertical value axis of the option chart. setChart and setBounds rebuild up
 * to two ValueLabel entries, one for the chart's minimum at the bottom and one for its maximum at
 * the top, with the text formatted for the chart's price symbol. paint draws the axis line and
 * renders each label through the text renderer. The label list is shared between rebuilding and
 * painting, and both lock on it.
 */
package CVS.chart2;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.PriceCodec;
import CVS.quotes.PriceConverter;
import CVS.text.EmphasisManager;
import CVS.text.TextRenderer;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import javax.swing.SwingConstants;

/**
 * The class <code>ValueScale</code> is used as the value axis.
 */
class ValueScale extends LifecycleObject {
	
	private OptionChartView chart;
	private Rectangle bounds = new Rectangle();
	private Color textColor;
	private Color lineColor;
	private Font font;
	private ObjectList labels;
	private Rectangle labelBounds = new Rectangle();
	
	/**
	 * Constructor
	 */
	public ValueScale() {
		super();
		// Initial capacity only; rebuilding adds at most two labels.
		this.labels = new ObjectList(5);
	}

	/** @see LifecycleObject#release() **/
	@Override
	public void release() {
		// Makes a second release a no-op.
		if (isReleased2()) {
			return;
		}
		this.labels.release();
		this.chart = null;
		super.release();
	}
	
	/**
	 * Sets the chart whose values are shown
	 * Calls rebuildLabels()
	 *
	 * @param chart the chart
	 */
	public void setChart(OptionChartView chart) {
		this.chart = chart;		
		// Rebuilding needs the chart, a non-zero width and at least one chart point, so the labels
		// stay empty until all three are present.
		rebuildLabels();
	}
	
	public Rectangle getBounds() {
		return this.bounds;
	}
	
	/**
	 * Sets bounds for value scale
	 * Calls rebuildLabels()
	 * @param x Anchor X
	 * @param y Anchor Y
	 * @param width Scale width
	 * @param height Scale height
	 */
	public void setBounds(int x, int y, int width, int height) {
		this.bounds.setBounds(x, y, width, height);
		// Changing the bounds recomputes label positions, since the bottom label's top depends on
		// the height.
		rebuildLabels();
	}
	
	public void setColors(Color badgeColor, Color textColor) {
		this.textColor = textColor;
		this.lineColor = ColorUtil.deriveLineColor(badgeColor);
	}
	
	public void setFont(Font font) {
		Font plainFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_PLAIN);
		// An equal font is ignored. setFont does not rebuild, so the top label's ascent keeps the
		// old metrics until the next setChart or setBounds.
		if (this.font != null && this.font.equals(plainFont)) {
			return;
		}
		this.font = plainFont;
	}
            
    /**
     * Builds the labels for the minimum value at the bottom and the maximum value at the top
     */
	private void rebuildLabels() {
		try {
			OptionChartView chart = this.chart;
			if (chart == null) {
				return;
			}
			Rectangle chartBounds = this.bounds;
			// With zero width the previous labels are kept as they are.
			if (chartBounds.width == 0) {
				return;
			}
			if (chart.getPoints().size() == 0) {
				return;
			}
			FontMetrics labelMetrics = null;
			if (this.font != null) {
				labelMetrics = FallbackFont.getMetrics(this.font);
			}
			ValueLabel label;
			ObjectList labels = this.labels;
			// Clearing and refilling happen under the same lock paint uses, so paint never sees a
			// half-built list.
			synchronized (labels) {
				labels.clear();
				double yStart = chart.getMinValue();
				double yEnd = chart.getMaxValue();
                char symbol = chart.getSourceSymbol();
                // In decimal price mode the symbol is first converted, so the bounds are formatted
                // as decimals.
                if (PriceConverter.isDecimal()) {
                    symbol = PriceConverter.getDecimalPfi(symbol, PriceCodec.getUnit(symbol));
                }
				// A NaN bound gets no label, so the list can hold zero, one or two entries.
				if (Double.isNaN(yStart) == false) {
					label = new ValueLabel(this);
					label.x = 5;
					// The minimum label's top is the bottom of the plot area. For example, height
					// 200 and bottom margin 20 give 180.
					label.top = chartBounds.height - chart.getBottomMargin();
					// No ascent offset for the bottom label.
					label.ascent = 0;
					label.text = PriceConverter.formatValue(yStart, symbol);
                    labels.add(label);
				}
				if (Double.isNaN(yEnd) == false) {
					label = new ValueLabel(this);
					label.x = 5;
					label.top = 0;
					// The ascent pushes the top label down by its text height so it stays inside
					// the bounds; without metrics it is 0.
					label.ascent = labelMetrics != null ? labelMetrics.getAscent() : 0;
					label.text = PriceConverter.formatValue(yEnd, symbol);
					labels.add(label);
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "Option Charts Values Scale - rebuild");
		}
	}
        
	/**
	 * paints the value scale with all labels
	 * 
	 * @param g Graphics object for paint
	 */
	public void paint(Graphics g) {
		try {
			Rectangle chartBounds = this.bounds;
			
			if (this.lineColor != null) {
				g.setColor(this.lineColor);
			}
			// Axis line along the left edge, the full height of the bounds.
			g.drawLine(chartBounds.x, chartBounds.y, chartBounds.x, chartBounds.y + chartBounds.height);
			if (this.textColor != null) {
				g.setColor(this.textColor);
			}
			if (this.font != null) {
				g.setFont(this.font);
			}
			// The renderer measures and draws each label, so widths match what it actually paints.
			TextRenderer textDecorator = EmphasisManager.getInstance().getRenderer(null);
			ObjectList labels = this.labels;
			synchronized (labels) {
				for (int idx = 0; idx < labels.size(); idx = idx + 1) {
					ValueLabel label = (ValueLabel) labels.get(idx);
					// labelBounds is reused for each label, so its width and height are reset on
					// every pass.
					this.labelBounds.width = textDecorator.measureWidth(label.text, this.font, true, this.chart.getSourceSymbol());
					this.labelBounds.height = textDecorator.measureHeight(this.font);
					this.labelBounds.x = chartBounds.x + label.x;
					// The y position is top plus ascent. For example, a top label with ascent 12
					// gets bounds.y + 12, and a bottom label with top 180 gets bounds.y + 180.
					this.labelBounds.y = chartBounds.y + label.top + label.ascent;
					textDecorator.drawTextInFont(g, this.labelBounds, this.font, SwingConstants.LEFT, SwingConstants.BOTTOM, this.textColor, this.chart.getSourceSymbol(), label.text, true);
				}
			}
		} catch (Throwable t) {
			// Errors, including a missing chart at paint time, are reported instead of thrown.
			ErrorReporter.report(t, this.getClass(), "Option Charts Values Scale - paint");
		}
	}


}
