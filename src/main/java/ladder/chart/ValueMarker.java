package ladder.chart;

import CVS.LifecycleObject;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.contract.Contract;
import CVS.quotes.PriceConverter;
import CVS.text.EmphasisManager;
import CVS.text.TextRenderer;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;

/**
 * Draws a horizontal line at a value, with a pointer label placed offset pixels in from the right
 * edge.
 */
public class ValueMarker extends LifecycleObject {

	//Alive Data
	private Contract contract;
	private Rectangle bounds;
	private int offset;
	private double rangeMin;
	private double rangeMax;

	private Font font;
	
	private GeneralPath path;
	private Rectangle labelBounds;
	
	/**
	 * Basic Constructor
	 * @param contract	The contract
	 */
	public ValueMarker(Contract contract) {
		
		this.contract = contract;
		
		// The location is never set, so bounds stays at 0,0. Width and height come from the
		// setters.
		bounds = new Rectangle(300, 300);
		
		this.rangeMax = Double.NaN;
		this.rangeMin = Double.NaN;
		
		this.font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		
		this.path = new GeneralPath();
		this.labelBounds = new Rectangle();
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
	
	/**
	 * Updates the offset
	 * @param value 	The value
	 */
	public void setOffset(int value) {
		
		offset = value;
	}
	
	//*************************************************************/
	//Paint
	//*************************************************************/
	
	/**
	 * Paint a value
	 * @param g 	The graphics
	 * @param value 	The value to paint
	 * @param label 	The label to draw beside the line
	 * @param color 	The color to paint
	 * @param fontColor 	The font color
	 */
	public void paintMarker(Graphics g, double value, String label, Color color, Color fontColor) {
		
		if(Double.isNaN(value)) {
			return;
		}
		
		try {
			g.setFont(this.font);
			
			String stringValue = PriceConverter.formatPrice(this.contract, value);
			TextRenderer renderer = EmphasisManager.getInstance()
					.getRenderer(contract);
			char type = this.contract == null ? ' ' : this.contract.getPriceSymbol();
			
			int labelWidth = renderer.measureWidth(stringValue, this.font, true, type);
			int labelHeight = renderer.measureHeight(this.font);
			
			// An odd height lets the label center on y, with equal rows above and below.
			if(labelHeight % 2 == 0) {
				labelHeight++;
			}
			labelBounds.width = labelWidth;
			labelBounds.height = labelHeight;
						
			//X & Y
			labelBounds.x = 0;
			labelBounds.y = 0;
			
			// Same mapping as ChartScale. With height 300, range 100 to 110 and value 105, y sits
			// 150 above the bottom. A NaN range gives an offset of 0.
			double scaledValue = this.bounds.height * (value - this.rangeMin) / (this.rangeMax - this.rangeMin);
			int offset = (int)Math.round(scaledValue);
			
			int y = bounds.y + bounds.height - offset;
			
			int inset = (labelHeight + 4) >> 1;
			// The pointer tip sits offset pixels left of the right edge. The local offset above
			// holds the scaled value, not this field.
			int x = bounds.x + bounds.width - this.offset;
			
			// Near the top, the box is pinned to the top edge while the pointer still reaches y.
			if((y - inset) < this.bounds.y) {
				//Paint Shape
				this.path.reset();
				
				this.path.moveTo(x + 1, y);
				this.path.lineTo(x + inset + 1, this.bounds.y);
				this.path.lineTo(x + inset + 1 + labelWidth + 3, this.bounds.y);
				this.path.lineTo(x + inset + 1 + labelWidth + 3, this.bounds.y + labelHeight + 4);
				this.path.lineTo(x + inset + 1, this.bounds.y + labelHeight + 4);
				this.path.lineTo(x + 1, y);
				
				this.path.closePath();
				
				//Inset Label
				labelBounds.x = x + inset + 2;
				labelBounds.y = bounds.y + 2;
				
			}else {
				//Paint Shape
				this.path.reset();
				
				this.path.moveTo(x + 1, y);
				this.path.lineTo(x + inset + 1, y - inset);
				this.path.lineTo(x + inset + 1 + labelWidth + 3, y - inset);
				this.path.lineTo(x + inset + 1 + labelWidth + 3, y + inset);
				this.path.lineTo(x + inset + 1, y + inset);
				this.path.lineTo(x + 1, y);
				
				this.path.closePath();
				
				//Inset Label
				labelBounds.x = x + inset + 2;
				labelBounds.y = this.path.getBounds().y + 1;
			}
			
			//Paint Shape
			Graphics2D g2d = (Graphics2D)g;
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			g2d.setPaint(color);
			g2d.fill(this.path);

			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);

			// setPaint above also set the color, so the line and the label text use the marker
			// color.
			g.drawLine(bounds.x, y, x, y);
			// The label is drawn 2 pixels above the line, at the left edge.
			g.drawString(label, bounds.x + 2, y - 2);
						
			renderer.drawText(g, labelBounds, 2, 0, fontColor, type, stringValue);
			
		}catch(Throwable e) {
			ErrorReporter.report(e, this.getClass(), "OP - chart scale - paint value");
		}
	}
}
