/*
 * Paints a filled, black-outlined box for each bar of a series that carries a pattern. Each box
 * spans that bar and the bars before it in the pattern, and an optional label from
 * series.formatVolume goes above bullish boxes and below bearish ones. The draw pass maps prices
 * to pixels from the element's bounds and value range, advancing one bar slot at a time across the
 * plot model. attach keeps the colors in step with the two area-color properties, and updateFont
 * rebuilds the label font from the chart surface font whenever the size or bold properties change.
 */
package CVS.q.c.m.mbox;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.chart.GraphicsState;
import CVS.chart.ChartSurface;
import CVS.chart.DataSetProvider;
import CVS.chart.InteractionMode;
import CVS.chart.PaintFlags;
import CVS.chart.PlotItem;
import CVS.chart.PriceBar;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.BarFirstValue;
import CVS.candle.pattern.ClosePrice;
import app.chart.popup.ChartColors;
import CVS.collections.ObjectListView;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Map;
import java.util.Objects;

/**
 * A class responsible for drawing MBox-specific features for each trade series.
 */
class HistogramDataView extends PlotItem
{
	/**
	 * Value extractors applied to every bar in a pattern window; release sets both to null.
	 */
	private BarFirstValue barFirstValue = new BarFirstValue();
	private ClosePrice closePrice = new ClosePrice();
	/**
	 * Set by attach; each fill variant is its base color at alpha 200.
	 */
	private Color positiveFillColor, negativeFillColor;
	private Color positiveColor, negativeColor;
	/**
	 * Cached label font, rebuilt by updateFont only when the configured size or style differs from
	 * it.
	 */
	private Font labelFont;
	
	// A pointer to the owner model.
	final MboxWave owner;
	
	/*----------------------------------------------------------------------------------------------------
	 * Ctor
	 *---------------------------------------------------------------------------------------------------*/
	
	/**
	 * Creates a new object
	 * 
	 * @param owner the owner model
	 * @param name the name of this view
	 * @param dataSetProvider the provider of the plotted data
	 */
	public HistogramDataView(MboxWave owner, String name, DataSetProvider dataSetProvider)
	{
		super(name, dataSetProvider);
		this.owner = Objects.requireNonNull(owner);
	}
	
	/*----------------------------------------------------------------------------------------------------
	 * Overrides
	 *---------------------------------------------------------------------------------------------------*/
	
	/**
	 * Clears internal state.
	 */
	public @Override void release()
	{
		// A released view returns at once, so a second call does nothing.
		if(isReleased2())
		{
			return;
		}
		
		closePrice = null;
		barFirstValue = null;
		positiveFillColor = null;
		positiveColor = null;
		negativeFillColor = null;
		negativeColor = null;
		labelFont = null;
		
		// The local references are cleared before the superclass releases its own state.
		super.release();
	}
		
	/**
	 * Draws this indicator on the specified graphic object.
	 */
	public @Override void draw(Graphics g, InteractionMode mode,
		GraphicsState element, PaintFlags paintFlags)
	{
		try
		{
			// Bar slot geometry: each bar takes itemWidth pixels plus a gap of space pixels, both
			// read from the element's offsets.
			Rectangle itemBounds = element.getBounds();
			int itemWidth = element.getOffsetX();
			int space = element.getOffsetY();
			double minValue = element.getValueLow();
			double maxValue = element.getValueHigh();
			Color lineColor = element.getColor();
			final int x0 = itemBounds.x;
			final int y0 = itemBounds.y;
			final int y1 = itemBounds.y + itemBounds.height;
			// Pixels per value unit: with a bounds height of 200 and a value range of 10 to 20, kY
			// is 20, so a price of 15 lands 100 pixels above the bottom edge y1.
			final double kY = (double) (y1 - y0) / (maxValue - minValue);
			MboxSeries series = null;
			
			// A data source of another type throws here; the exception is swallowed, series stays
			// null and nothing is drawn.
			try
			{
				series = (MboxSeries) dataSource;
			}
			catch(Throwable e) 
			{}

			if(series == null) 
			{
				return;
			}
			
			// The font is refreshed before it is set, so size or bold changes made since the last
			// paint take effect.
			updateFont();
			g.setFont(labelFont);
			
			boolean showLabels = (Boolean) getAttributes().getProperty("Should Show Labels").getValue();
			
			SeriesAccessor dataSet = dataSource.getSeries();
			
			if(dataSet == null) 
			{
				return;
			}
			
			ObjectListView content = dataSet.getPlotModel();
			int currentX0 = x0;
			
			// currentX0 is the slot position of bar i; every path that moves on to the next bar
			// first advances it by one slot, which keeps later boxes aligned with their bars.
			for(int i = 0; i < content.size(); i++)
			{
				PriceBar bar = (PriceBar) content.get(i);
	
				if(bar == null) 
				{
					// A null bar ends the whole pass, not just this bar.
					return;
				}
				
				if(!series.hasPattern(bar)) 
				{
					currentX0 += space + itemWidth;
					continue;
				}
				
				int length = series.getLength(bar);
				boolean up = series.isBullish(bar);
				Color drawColor = element.colorFor(bar);
				
				if(drawColor == null) 
				{
					currentX0 += space + itemWidth;
					continue;
				}
				
				// When the element's line color equals the bar color, the fill is adjusted so the
				// box stands out from the line.
				if(lineColor != null && lineColor.equals(drawColor)) 
				{
					drawColor = ColorUtil.adjustColor(drawColor);
				}
				
				// In selection mode every box is painted in the chart foreground color instead of
				// the bar color.
				if(mode == InteractionMode.SELECTION)
				{
					g.setColor(ChartColors.FOREGROUND);
				}
				else
				{
					g.setColor(drawColor);
				}
				
				// pL starts at the largest double and pH at its negative, so the first bar
				// examined sets both.
				double pL = Double.MAX_VALUE;
				double pH = -Double.MAX_VALUE;
				
				// The scan covers the pattern bar and the length-1 bars before it and stops at the
				// start of the list. Bullish patterns take the low from the bar's first value and
				// the high from the close; bearish ones do the reverse.
				for(int j = 0; j < length; j++)
				{
					if(i - j < 0)
					{
						break;
					}
					
					PriceBar b = (PriceBar) content.get(i - j);
					
					pL = Math.min(pL, up ? barFirstValue.value(b) : closePrice.value(b));
					pH = Math.max(pH, up ? closePrice.value(b) : barFirstValue.value(b));
				}
				
				// Higher prices give smaller y, so y is the box top and y2 its bottom.
				int y = y1 - (int) ((pH - minValue) * kY);
				int y2 = y1 - (int) ((pL - minValue) * kY);
				
				// The right edge sits half a gap before the slot start, and the box reaches left
				// over length slots: with itemWidth 6, space 2, length 3 and currentX0 100,
				// currentX1 is 99, currentX2 is 82 and the width is 24.
				int currentX1 = currentX0 - (space >> 1);
				int currentX2 = currentX1 - (itemWidth + space) * (length - 1) - 1;
				
				int rx = currentX2;
				int ry = y;
				int rw = (itemWidth + space) * length;
				int rh = y2 - y;
				
				g.fillRect(rx, ry, rw, rh);
				
				// The outline is drawn in black, then the fill color is put back on the graphics
				// object.
				Color saveColor = g.getColor();
				g.setColor(Color.BLACK);
				g.drawRect(rx, ry, rw, rh);
				g.setColor(saveColor);
				
				if(showLabels)
				{
					String txt = series.formatVolume(bar);
					FontMetrics metrics = g.getFontMetrics();
					int width = metrics.stringWidth(txt);
					Graphics2D g2d = (Graphics2D) g;
					RenderingHintsCache hintsCache = RenderingHintsCache.getInstance();
					// The current rendering hints are saved, replaced by the desktop hints while
					// the text is drawn, and restored afterwards so later drawing is unaffected.
					Map oldHints = hintsCache.getHints(g2d);
															
					hintsCache.setHints(g2d, hintsCache.getDesktopHints());
					
					if(up)
					{
						g2d.setColor(positiveColor);
						
						// The baseline is placed so the text line, including descent and leading,
						// ends 12 pixels above the box top; the text is centered over the box
						// width.
						g.drawString(txt,
							currentX2 + ((rw - width) >> 1),  
							y - 10 - metrics.getHeight() + metrics.getAscent() - 2);
					}
					else
					{
						g2d.setColor(negativeColor);
						
						// Below bearish boxes the baseline sits one ascent under a 12 pixel gap,
						// so the text starts 12 pixels under the box bottom.
						g.drawString(txt,
							currentX2 + ((rw - width) >> 1), 
							y2 + 10 + metrics.getAscent() + 2);
					}
					
					hintsCache.setHints(g2d, oldHints);
				}
				
				currentX0 += space + itemWidth;
			}
		}
		catch(Throwable e)
		{
			// Any painting failure is reported rather than propagated, and whatever was already
			// drawn stays.
			ErrorReporter.report(e, getClass(), "Paint");
		}
	}
	
	private void updateFont()
	{
		// Without a surface or a base font, the cached label font is left as it is.
		ChartSurface surface = getStyle();
		
		if(surface == null)
		{
			return;
		}
		
		Font font = surface.getFont();
		
		if(font == null)
		{
			return;
		}
		
		// A missing or mistyped property throws here; the exception is ignored and the previous
		// font is kept.
		try
		{
			PropertyContainer properties = getAttributes();
			Integer fontSize = (Integer) properties.getProperty("Font Size").getValue();
			Boolean isBold = (Boolean) properties.getProperty("Bold").getValue();
			FontStyle fontStyle = isBold.booleanValue() ? FontStyle.STYLE_BOLD : FontStyle.STYLE_PLAIN;
			
			// The font is rebuilt only on a change: a size of 12 against a cached 12.0f font with
			// the same style reuses the cached font.
			if(labelFont == null || Float.compare(fontSize.floatValue(), labelFont.getSize2D()) != 0 || 
				labelFont.getStyle() != fontStyle.getValue())
			{
				labelFont = FontFactory.deriveFontBySizeAndStyle(font, fontSize.floatValue(), 
					fontStyle);
			}
		}
		catch(Throwable e)
		{
			// Do nothing.
		}
	}
	
	/*----------------------------------------------------------------------------------------------------
	 * Overriden
	 *---------------------------------------------------------------------------------------------------*/
	
	/**
	 * Must assign the specified property container with proper properties to attach to each
	 * individual trade series.
	 */
	protected @Override void applyAttributes(PropertyVisitor propertyVisitor)
	{
		// These property names are the keys read by attach, draw and updateFont, so a rename must
		// be made in all of them.
		PropertyFactory propertyFactory = PropertyFactory.getInstance();
		Property property = null;
		
		// Only the two color properties notify the data access object on change; draw and
		// updateFont read the label and font settings fresh on each paint.
		property = propertyFactory.colorProperty("Positive Area Color", ThemeColors.STEEL_BLUE);
		property.addChangeListener(getDataAccess());
		propertyVisitor.visit(property);
		
		property = propertyFactory.colorProperty("Negative Area Color", ThemeColors.SOFT_RED);
		property.addChangeListener(getDataAccess());
		propertyVisitor.visit(property);
		
		propertyVisitor.visit(propertyFactory.boolProperty("Should Show Labels", true, false));
		// Font size defaults to 12 and is bounded to 9 through 36.
		propertyVisitor.visit(propertyFactory.intProperty("Font Size", 12, 9, 36));
		propertyVisitor.visit(propertyFactory.boolProperty("Bold", false, false));
	}
	
	/**
	 * Property changed.
	 */
	protected @Override void attach(Property property)
	{
		String name = property.getName();
		
		if(name.equals("Positive Area Color"))
		{
			Color color = (Color) property.getValue();
			
			this.positiveColor = color;
			// The fill variant keeps the RGB of the chosen color at alpha 200 of 255, so (70, 130,
			// 180) becomes (70, 130, 180, 200).
			this.positiveFillColor = new Color(
				color.getRed(), color.getGreen(), color.getBlue(), 200);
		}
		else if(name.equals("Negative Area Color"))
		{
			Color color = (Color) property.getValue();
			
			this.negativeColor = color;
			this.negativeFillColor = new Color(
				color.getRed(), color.getGreen(), color.getBlue(), 200);
		}
	}
	
	/**
	 * Clones this indicator.
	 */
	public @Override Object clone()
	{
		// The copy shares owner, name and data source and takes over the property kind; the colors
		// and the cached font are not copied here.
		HistogramDataView copy = new HistogramDataView(owner, name, dataSource);
		
		copy.getAttributes().setPropertyKind(getAttributes().getPropertyKind());
		
		return copy;
	}
	
	/*----------------------------------------------------------------------------------------------------
	 * Public
	 *---------------------------------------------------------------------------------------------------*/
	
	/**
	 * Returns the positive fill color.
	 * 
	 * @return <code>Color</code>
	 */
	public Color getPositiveFillColor()
	{
		// Null until attach has seen the positive color property, and null again after release.
		return positiveFillColor;
	}
	
	/**
	 * Returns the negative fill color.
	 * 
	 * @return <code>Color</code>
	 */
	public Color getNegativeFillColor()
	{
		return negativeFillColor;
	}
}
