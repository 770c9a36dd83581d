package CVS.ComponentsV2;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

/**
 * Panel with color fill.
 */
public class ColorSwatchPanel extends ComponentPanel
{
	/**
	 * Current fill color.
	 */
	private Color color;
	/**
	 * Whether swatch rendering is temporarily hidden.
	 */
	private boolean hidden;

	/**
	 * Creates a swatch panel using the provided initial color.
	 * 
	 * @param color
	 *            color filled by this panel
	 */
	public ColorSwatchPanel(Color color) {
		this.color = color;
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		// When hidden, only the base class paints, so the panel shows its normal background.
		if(hidden)
			return;
		Graphics2D g2d = (Graphics2D)g;

		int w = getWidth();
		int h = getHeight();
		// The previous paint is restored so later painting with this Graphics is not tinted.
		Paint p = g2d.getPaint();
		g2d.setPaint(color);
		g2d.fillRect(0, 0, w, h);
		g2d.setPaint(p);
	}
	
	/**
	 * Replaces the rendered color.
	 * 
	 * @param color
	 *            new fill color
	 */
	public void setColor(Color color) {
		// No repaint is requested; the new color shows on the next paint.
		this.color = color;
	}
	
	/**
	 * Returns the rendered color.
	 * 
	 * @return current fill color
	 */
	public Color getColor() {
		return color;
	}
	
	/**
	 * Controls whether swatch fill is painted or hidden.
	 * 
	 * @param hidden
	 *            true to suppress the fill rendering
	 */
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	
	/**
	 * Returns whether swatch fill rendering is hidden.
	 * 
	 * @return true when the fill is currently hidden
	 */
	public boolean isHidden() {
		return hidden;
	}
}
