/*
 * Holds the position, size, colours, stroke and font of a rectangular widget and paints it as an
 * optional rounded border plus a translucent fill. Subclasses can override the protected colour
 * and composite getters, and paint then uses the overridden values. The single bounds rectangle
 * carries all geometry. Once release nulls it, the bounds-based methods do nothing or return
 * false, null or zero, and getBounds returns null. A new box starts invisible, so paint draws
 * nothing until setVisible(true) is called.
 */
package CVS.q.c.j.widget;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.LifecycleObject;
import CVS.chart.InteractionMode;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;

/**
 * This is a generic base class for drawing a "button-like" widget.
 */
class BorderedBox extends LifecycleObject {

	private static final Color FILL_COLOR = new Color(240, 240, 240);
	private static final Color TEXT_COLOR = Color.BLACK;
	private static final Color BORDER_COLOR = Color.BLACK; 
	/**
	 * The fill is blended at 80% opacity over whatever is already drawn beneath the box.
	 */
	private static final AlphaComposite FILL_COMPOSITE = AlphaComposite.getInstance(
			AlphaComposite.SRC_OVER, 0.8f);
	
	private Color borderColor;
	private Color fillColor = FILL_COLOR;
	private Color textColor = TEXT_COLOR;
	private AlphaComposite composite;
	
	private int strokeWidth;
	private Stroke stroke;

	private boolean showBorder;
	private boolean visible;

	private Rectangle bounds;
	private Font font;
	private FontMetrics fontMetrics;
	
	public BorderedBox() {
		this.borderColor = BORDER_COLOR;
		this.composite = FILL_COMPOSITE;
		setStrokeWidth(1);
		showBorder = true;
		this.font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN).deriveFont(12f);
		// Metrics are computed once from the 12pt plain font; TextWidget uses them to measure its
		// default size.
		this.fontMetrics = FallbackFont.getMetrics(font);
		bounds = new Rectangle();
	}
	
	@Override
	public void release() {
		// The guard makes a second release a no-op.
		if (isReleased2()) return;
		bounds = null;
		super.release();
	}
	
	public Font getFont() {
		return font;
	}
	
	public FontMetrics getFontMetrics() {
		return fontMetrics;
	}	
	
	public void setShowBorder(boolean showBorder) {
		this.showBorder = showBorder;
	}	
	
	public boolean isVisible() {
		return visible;
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public void setBounds(int x,int y,int width,int height) {
		setLocation(x,y);
		setSize(width,height);
	}	
	
	public boolean contains(int x, int y) {
		if (bounds == null) return false;
		return bounds.contains(x, y);
	}
	
	public void setLocation(int x,int y) {
		if (bounds == null) return;
		// Each coordinate is checked on its own and a negative value keeps the current one, so
		// setBounds(-1, 5, 30, -2) changes only y and width.
		if (x >= 0) bounds.x = x;
		if (y >= 0) bounds.y = y;		
	}
	
	public void setSize(int width,int height) {
		if (bounds == null) return;
		if (width >= 0) bounds.width = width;
		if (height >= 0) bounds.height = height;		
	}
	
	public void setStrokeWidth(int width) {
		// Zero or negative widths are ignored, so after the constructor's call with 1 a stroke
		// always exists.
		if (width <= 0) return;
		this.strokeWidth = width;
		this.stroke = new BasicStroke(strokeWidth);
	}
	
	protected Color getFillColor() {
		return fillColor;
	}
	
	protected Color getTextColor() {
		return textColor;
	}	
	
	protected Color getBorderColor() {
		return borderColor;
	}
	
	protected AlphaComposite getComposite() {
		return composite;
	}
	
	public Rectangle getBounds() {
		return bounds;
	}
	
	public Dimension getSize() {
		if (bounds == null) return null;
		return bounds.getSize();
	}
	
	public int getWidth() {
		if (bounds == null) return 0;
		return bounds.width;
	}
	
	public int getHeight() {
		if (bounds == null) return 0;
		return bounds.height;
	}	
	
	/**
	 * Draw the border and fill, in the given composite type. Save and restore the
	 * paint color. 
	 * @param graphics
	 */
	public void paint(Graphics graphics,InteractionMode mode) {
		if (!visible) return;
		if (bounds == null) return;
		
		Graphics2D g2 = (Graphics2D)graphics;
		
		Color prevColor = g2.getColor();
		// The border is drawn with the graphics' existing composite; only the fill uses the
		// translucent one.
		if (showBorder) {
			Stroke prevStroke = g2.getStroke(); 
			g2.setStroke(stroke);
			g2.setColor(getBorderColor());
			g2.drawRoundRect(bounds.x,bounds.y,bounds.width,bounds.height,2,2);
			g2.setStroke(prevStroke);
		}
		Composite oldcomp = g2.getComposite();
	    g2.setComposite(getComposite());
	    g2.setColor(getFillColor());
		// The fill starts one stroke width inside the corner: with stroke 1 and bounds
		// (10,10,21,21) it covers (11,11) with size 20x20.
		g2.fillRect(bounds.x + strokeWidth,bounds.y + strokeWidth,
				bounds.width - strokeWidth,bounds.height - strokeWidth);
	    g2.setComposite(oldcomp);		

	    
		// Stroke and composite were restored earlier, so this leaves the graphics' colour, stroke
		// and composite as they were on entry.
		g2.setColor(prevColor);
	}
}
