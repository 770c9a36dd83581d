/*
 * Draws a box with a horizontal bar coming in from the left that ends in a filled arrowhead inside
 * the box. Coordinates are grid units multiplied by scale and offset by the position. The paths
 * bake in the x and y current when they are built, so they are built lazily on paint and discarded
 * by setPosition, which makes the next paint rebuild them. Color changes take effect on the next
 * paint.
 */
package CVS.M.frame.group;

import CVS.LifecycleObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

/**
 * A scalable slave icon: a box with an arrow entering it from the left.
 * The paths are built lazily and rebuilt after the position changes.
 */
public class SlaveIcon
	extends LifecycleObject {
	private float x, y, width, height, scale;
	private GeneralPath outlinePath, arrowPath;
	private Stroke stroke;
	private Color fillColor, outlineColor;

	public SlaveIcon() {
		this( 10 );
	}

	public SlaveIcon( float scale ) {
		super();
		this.scale = scale;
		// The grid is 16 by 15 units, so the default scale of 10 gives a size of 160 by 150 and a
		// stroke 4 wide.
		this.width = 16 * scale;
		this.height = 15 * scale;
		this.stroke = new BasicStroke( 0.4f * scale, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER );
		this.outlineColor = Color.LIGHT_GRAY;
	}

	public void release() {
		if ( isReleased2() )
			return;

		super.release();
	}

	public void paint( Graphics2D g2 ) {
		if ( this.outlinePath == null ) {
			this.outlinePath = new GeneralPath();
			// The box spans (4,2) to (13,12) units, and the bar runs from 1 to 7 at height 7 with
			// a vertical tick at x = 1.
			this.outlinePath.moveTo( x+4 * scale, y+2 * scale );
			this.outlinePath.lineTo( x+4 * scale, y+12 * scale );
			this.outlinePath.lineTo( x+13 * scale, y+12 * scale );
			this.outlinePath.lineTo( x+13 * scale, y+2 * scale );
			this.outlinePath.lineTo( x+4 * scale, y+2 * scale );
			this.outlinePath.closePath();
			this.outlinePath.moveTo( x+1 * scale, y+7 * scale );
			this.outlinePath.lineTo( x+7 * scale, y+7 * scale );
			this.outlinePath.moveTo( x+1 * scale, y+6 * scale );
			this.outlinePath.lineTo( x+1 * scale, y+8 * scale );
		}

		if ( this.arrowPath == null ) {
			this.arrowPath = new GeneralPath();
			// The arrowhead's base is on x = 7 between heights 5 and 9, and its tip at x = 9 lies
			// inside the box, whose left edge is at 4.
			this.arrowPath.moveTo( x+7*scale, y+7*scale );
			this.arrowPath.lineTo( x+7*scale, y+5*scale );
			this.arrowPath.lineTo( x+9*scale, y+7*scale );
			this.arrowPath.lineTo( x+7*scale, y+9*scale );
			this.arrowPath.lineTo( x+7*scale, y+7*scale );
			this.arrowPath.closePath();
		}

		// Only the stroke is restored; the paint stays set to outlineColor after the call.
		Stroke previousStroke = g2.getStroke();
		g2.setStroke( this.stroke );

		if ( this.fillColor != null ) {
			g2.setPaint( this.fillColor );
			g2.fill( this.outlinePath );
		}

		g2.setPaint( this.outlineColor );
		g2.draw( this.outlinePath );
		g2.fill( this.arrowPath );
		g2.setStroke( previousStroke );
	}

	public int getY() {
		return (int)y;
	}

	public int getWidth() {
		return (int)this.width;
	}

	public int getHeight() {
		return (int)this.height;
	}

	public void setPosition( int px, int py ) {
		// An unchanged position returns early so the cached paths are reused.
		if ( x == px && y == py )
			return;

		this.x = px;
		this.y = py;

		this.outlinePath = null;
		this.arrowPath = null;
	}

	public void setFillColor( Color color ) {
		this.fillColor = color;
	}

	public void setOutlineColor( Color color ) {
		this.outlineColor = color;
	}
}
