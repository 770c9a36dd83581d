/*
 * Renders a highlight box the size of a given image: a translucent fill in the chosen color and a
 * black outline, both inset by the border on the right and bottom edges.
 */
package CVS.ComponentsV2.effects;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class Highlighter2 {

	protected int border = 2;
	private float alpha;
	private float fillAlpha;
	protected Color fillColor;

	public Highlighter2() {}

	public void setFillColor( Color c ) {

		if( c != null ) {

			fillColor = c;
		}
	}

	public void setAlpha( float alpha ) {

		// The fill is capped at 0.3 opacity so it stays see-through, while the outline follows
		// alpha up to full; for example, alpha 0.8 gives a fill of 0.3 and an outline of 0.8.
		if( alpha > 0.3f ) {

			fillAlpha = 0.3f;
		}
		else {

			fillAlpha = alpha;
		}

		this.alpha = alpha;
	}

	public BufferedImage render( BufferedImage image ) {

		BufferedImage dest = new BufferedImage( image.getWidth(), image.getHeight(),
			BufferedImage.TYPE_INT_ARGB );
		Graphics2D g = dest.createGraphics();

		g.setComposite( AlphaComposite.getInstance( AlphaComposite.SRC, fillAlpha ) );

		g.setColor( fillColor );
		
		g.fillRect( 0, 0, dest.getWidth() - border, dest.getHeight() - border );

		g.setComposite( AlphaComposite.getInstance( AlphaComposite.SRC, alpha ) );

		g.setColor( Color.BLACK );
		g.drawRect( 0, 0, dest.getWidth() - border, dest.getHeight() - border );

		g.dispose();

		return dest;
	}
}
