/*
 * Draws a vertical price axis and pointer-shaped price tags along it. The constructor sizes the
 * scale from the width of a formatted one-unit price for the contract, falling back to a
 * font-size-based width. paintValue maps a value into the bounds using the range from setRange,
 * fills a tag holding the formatted price, and widens the scale when the label needs more room.
 * setRange and the bounds setters must be called before painting for tag positions to mean
 * anything. The path and label rectangle are reused across paints.
 */
package ladder.chart;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.quotes.PriceConverter;
import CVS.text.EmphasisManager;
import CVS.text.TextRenderer;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;

public class ChartScale extends LifecycleObject {

	//Alive Data
	private Contract contract;
	private Rectangle bounds;
	private double rangeMin;
	private double rangeMax;

	private Color color;
	private Font font;
	
	private GeneralPath path;
	private Rectangle labelBounds;
	
	/**
	 * Basic Constructor
	 * @param contract	The contract
	 */
	public ChartScale(Contract contract) {
		
		this.contract = contract;
		
		// Starts as 70x300 at the origin; the constructor replaces the width, and the height and
		// location come from setHeight and setLocation.
		bounds = new Rectangle(70, 300);
		
		this.rangeMax = Double.NaN;
		this.rangeMin = Double.NaN;
		
		this.color = Color.DARK_GRAY;
		this.font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		
		this.path = new GeneralPath();
		this.labelBounds = new Rectangle();
		
		int width = 0;
		// A blank format char skips measuring and goes straight to the fallback width.
		char priceType = PriceConverter.getPriceFormatChar(contract);
		if(priceType != ' ') {
			
			String value = PriceConverter.formatValue(PriceCodec.getUnit(priceType), priceType);
			if(value != null) {
				width = calculatePreferredWidth(value, priceType);
			}
		}
		if(width == 0) {
			// Also used when measuring failed, since calculatePreferredWidth returns 0 on error.
			width = (int)SwingUtils2.linearScale(60D, 170D, this.font.getSize());
		}
		
		setWidth(width);
	}

	/**
	 * Release this object.
	 */
	@Override
	public void release() {
		
		if(isReleased2()) {
			return;
		}
		
		super.release();
	}

	//*************************************************************/
	//Properties
	//*************************************************************/
	
	/**
	 * The current width
	 */
	public int getWidth() {
		
		return bounds.width;
	}
	
	/**
	 * Updates the location
	 * @param x 	The x value
	 * @param y 	The y value
	 */
	public void setLocation(int x, int y) {
		
		bounds.setLocation(x, y);
	}
	
	/**
	 * Updates the width
	 * @param width 	The new width
	 */
	public void setWidth(int width) {
		
		bounds.setSize(width, bounds.height);
	}
	
	/**
	 * Updates the height
	 * @param height 	The new height
	 */
	public void setHeight(int height) {
		
		bounds.setSize(bounds.width, height);
	}
	
	/**
	 * Updates the range
	 * @param min 	The minimum
	 * @param max 	The maximum
	 */
	public void setRange(double min, double max) {
		
		this.rangeMin = min;
		this.rangeMax = max;
	}
	
	//*************************************************************/
	//Paint
	//*************************************************************/
	
	/**
	 * Paint the axis
	 * @param g 	The graphics
	 */
	public void paintAxis(Graphics g) {
		
		g.setColor(this.color);
		g.drawLine(bounds.x, bounds.y, bounds.x, bounds.y + bounds.height);
	}
	
	/**
	 * Paint a value
	 * @param g 	The graphics
	 * @param value 	The value to paint
	 * @param color 	The color to paint
	 * @param fontColor 	The font color
	 */
	public void paintValue(Graphics g, double value, Color color, Color fontColor) {
		
		if(Double.isNaN(value)) {
			return;
		}
		
		try {
			g.setFont(this.font);
			
			String stringValue = PriceConverter.formatPrice(this.contract, value);
			TextRenderer renderer = EmphasisManager.getInstance()
					.getRenderer(contract);
			char type = this.contract == null ? ' ' : this.contract.getPriceSymbol();
			
			labelBounds.width = renderer.measureWidth(stringValue, this.font, true, type);
			labelBounds.height = renderer.measureHeight(this.font);
			
			// Keeps the label height odd; for example, height 15 gives inset (15 + 4) >> 1 = 9, so
			// the tag spans y - 9 to y + 9.
			if(labelBounds.height % 2 == 0) {
				labelBounds.height++;
			}
			
			// Linear mapping: with range 100..110, height 300 and value 104, scaledValue is 120,
			// so y is bounds.y + 300 - 120 = bounds.y + 180.
			double scaledValue = this.bounds.height * (value - this.rangeMin) / (this.rangeMax - this.rangeMin);
			int offset = (int)Math.round(scaledValue);
			
			int y = bounds.y + bounds.height - offset;
			
			int inset = (labelBounds.height + 4) >> 1;
			labelBounds.x = 0;
			labelBounds.y = 0;
			// When the tag would stick out above the axis top, its box is pinned to the top edge
			// and its tip slants from y up to the box.
			if((y - inset) < this.bounds.y) {
				//Paint Shape
				this.path.reset();
				
				this.path.moveTo(bounds.x + 1, y);
				this.path.lineTo(bounds.x + inset + 1, this.bounds.y);
				this.path.lineTo(bounds.x + inset + 1 + labelBounds.width + 3, this.bounds.y);
				this.path.lineTo(bounds.x + inset + 1 + labelBounds.width + 3, this.bounds.y + labelBounds.height + 4);
				this.path.lineTo(bounds.x + inset + 1, this.bounds.y + labelBounds.height + 4);
				this.path.lineTo(bounds.x + 1, y);
				
				this.path.closePath();
				
				//Inset Label
				labelBounds.x = bounds.x + inset + 2;
				labelBounds.y = bounds.y + 2;
				
			}else {
				//Paint Shape
				this.path.reset();
				
				// Normal case: the tip touches the axis at y, and the box spans y - inset to y +
				// inset and is the label width plus 3 wide.
				this.path.moveTo(bounds.x + 1, y);
				this.path.lineTo(bounds.x + inset + 1, y - inset);
				this.path.lineTo(bounds.x + inset + 1 + labelBounds.width + 3, y - inset);
				this.path.lineTo(bounds.x + inset + 1 + labelBounds.width + 3, y + inset);
				this.path.lineTo(bounds.x + inset + 1, y + inset);
				this.path.lineTo(bounds.x + 1, y);
				
				this.path.closePath();
				
				//Inset Label
				labelBounds.x = bounds.x + inset + 2;
				// The label top sits one pixel below the tag's top edge.
				labelBounds.y = this.path.getBounds().y + 1;
			}
			
			//Paint Shape
			Graphics2D g2d = (Graphics2D)g;
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			g2d.setPaint(color);
			g2d.fill(this.path);

			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
			
			renderer.drawText(g, labelBounds, 2, 0, fontColor, type, stringValue);

			// Grows the scale when this label and its tip need more room; the width is never
			// reduced here, so callers see the growth through getWidth.
			int preferredWidth = inset + 5 + labelBounds.width;
			if(preferredWidth > this.getWidth()) {
				this.setWidth(preferredWidth);
			}
			
		}catch(Throwable e) {
			ErrorReporter.report(e, this.getClass(), "OP - chart scale - paint value");
		}
	}
	//*************************************************************/
	//Internal
	//*************************************************************/
	
	/**
	 * Calculates the preferred width
	 * @param value 	The value to calculate
	 * @return int	The preferred width
	 */
	private int calculatePreferredWidth(String value, char type) {
		
		if(value == null) {
			return 0;
		}
		
		int result = 0;
		
		try {
			// Uppercased before measuring, so letters in the format are sized by their capital
			// forms.
			String calcString = value.toUpperCase();
			FontMetrics fm = FallbackFont.getMetrics(this.font);
			
			TextRenderer renderer = EmphasisManager.getInstance()
					.getRenderer(this.contract);

			// The width of three capital X characters serves as padding beside the label.
			int offsetUnit = fm.stringWidth("XXX");
			
			int height = renderer.measureHeight(this.font);
			int labelWidth = renderer.measureWidth(calcString, this.font, true, type);
			
			// Label width plus padding plus the same tip inset paintValue uses; for example, label
			// 40, padding 24 and height 15 give 40 + 24 + 9 = 73.
			result = labelWidth + offsetUnit + ((height + 4) >> 1);
			
		}catch(Throwable e) {
			ErrorReporter.report(e, this.getClass(), "Chart Scale - Calculate preferred width");
		}
		
		return result;
	}
}
