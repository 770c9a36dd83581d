/*
 * Draws a box with a horizontal bar leaving each side and a filled arrowhead at each outer end.
 * Every coordinate is a grid unit multiplied by scale and offset by the position. Each path bakes
 * in the x and y that were current when it was built, so paths are built on the first paint and
 * discarded by setPosition, and the next paint rebuilds them. Fill and outline colors can change
 * at any time and apply on the next paint.
 */
package CVS.M.frame.group;

import CVS.LifecycleObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

/**
 * A scalable master icon: a box with arrows leaving it on both sides.
 * The paths are built lazily and rebuilt after the position changes.
 */
public class MasterIcon
	extends LifecycleObject {
	private float x, y, width, height, scale;
	private GeneralPath outlinePath, leftArrowPath, rightArrowPath;
	private Stroke stroke;
	private Color fillColor, outlineColor;

	public MasterIcon() {
		this( 10 );
	}

	public MasterIcon( float scale ) {
		super();
		this.scale = scale;
		// The design grid is 21 by 14 units, so the default scale of 10 gives a size of 210 by 140
		// and a stroke 4 wide.
		this.width = 21 * scale;
		this.height = 14 * scale;
		this.stroke = new BasicStroke( 0.4f * scale, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER );
		this.outlineColor = Color.LIGHT_GRAY;
	}

	public void release() {
		if ( isReleased2() )
			return;

		super.release();
	}

	public void paint( Graphics2D g2 ) {
		// The box runs from (5,2) to (14,12) units, then bars run from 2 to 8 and from 11 to 17 at
		// height 7, each with a short vertical tick at its inner end; at scale 10 the box spans
		// x+50 to x+140.
		if ( this.outlinePath == null ) {
			this.outlinePath = new GeneralPath();
			this.outlinePath.moveTo( x+5 * scale, y+2 * scale );
			this.outlinePath.lineTo( x+5 * scale, y+12 * scale );
			this.outlinePath.lineTo( x+14 * scale, y+12 * scale );
			this.outlinePath.lineTo( x+14 * scale, y+2 * scale );
			this.outlinePath.lineTo( x+5 * scale, y+2 * scale );
			this.outlinePath.closePath();
			this.outlinePath.moveTo( x+2 * scale, y+7 * scale );
			this.outlinePath.lineTo( x+8 * scale, y+7 * scale );
			this.outlinePath.moveTo( x+8 * scale, y+6 * scale );
			this.outlinePath.lineTo( x+8 * scale, y+8 * scale );
			this.outlinePath.moveTo( x+11 * scale, y+7 * scale );
			this.outlinePath.lineTo( x+17 * scale, y+7 * scale );
			this.outlinePath.moveTo( x+11 * scale, y+6 * scale );
			this.outlinePath.lineTo( x+11 * scale, y+8 * scale );
		}

		if ( this.leftArrowPath == null ) {
			this.leftArrowPath = new GeneralPath();
			this.leftArrowPath.moveTo( x+2*scale, y+7*scale );
			this.leftArrowPath.lineTo( x+2*scale, y+5*scale );
			// The left arrowhead is a triangle with its base on x = 2 between heights 5 and 9 and
			// its tip at the icon's left edge.
			this.leftArrowPath.lineTo( x+0, y+7*scale );
			this.leftArrowPath.lineTo( x+2*scale, y+9*scale );
			this.leftArrowPath.lineTo( x+2*scale, y+7*scale );
			this.leftArrowPath.closePath();
		}

		if ( this.rightArrowPath == null ) {
			this.rightArrowPath = new GeneralPath();
			this.rightArrowPath.moveTo( x+17*scale, y+7*scale );
			this.rightArrowPath.lineTo( x+17*scale, y+5*scale );
			this.rightArrowPath.lineTo( x+19*scale, y+7*scale );
			this.rightArrowPath.lineTo( x+17*scale, y+9*scale );
			this.rightArrowPath.lineTo( x+17*scale, y+7*scale );
			this.rightArrowPath.closePath();
		}

		// Only the stroke is restored afterwards; the Graphics2D paint is left set to outlineColor
		// for the caller.
		Stroke previousStroke = g2.getStroke();
		g2.setStroke( this.stroke );

		// The fill comes first so the outline is drawn on top of it; the bar subpaths enclose no
		// area, so only the box interior is filled.
		if ( this.fillColor != null ) {
			g2.setPaint( this.fillColor );
			g2.fill( this.outlinePath );
		}

		g2.setPaint( this.outlineColor );
		g2.draw( this.outlinePath );
		g2.fill( this.leftArrowPath );
		g2.fill( this.rightArrowPath );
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
		// An unchanged position returns early so the cached paths are kept.
		if ( x == px && y == py )
			return;

		this.x = px;
		this.y = py;

		this.outlinePath = null;
		this.leftArrowPath = null;
		this.rightArrowPath = null;
	}

	public void setFillColor( Color color ) {
		this.fillColor = color;
	}

	public void setOutlineColor( Color color ) {
		this.outlineColor = color;
	}
}
