package CVS.ComponentsV2.buttons;

import java.awt.Graphics;
import java.awt.Rectangle;

public class PixelSprite {
	private byte[][] pixels;
	private Rectangle bounds;
	
	/**
	 * Sets the pixel data for the sprite, with 7x7 bounds at the origin.
	 * The pixel data is stored in a two dimensional array of bytes:
	 * <br><br>
	 * <code>
	 * bytes [i][j] = x,y<br>
	 * ----j----------><br>
	 * 000|000<br>
	 * i 000|000<br>
	 * | 000|000<br>
	 * v ------<br>
	 * 000|001<br>
	 * 000|000<br>
	 * </code>
	 * 
	 * This means that all sprites must be rectangular. Whitespace can be added to pad out the 
	 * data if necessary. 
	 * 
	 * @param pixels the pixel data 
	 */
	public PixelSprite(byte[][] pixels) {
		// Kept by reference, so later edits to the array show on the next draw. The bounds stay 7
		// by 7 whatever the array size.
		this.pixels = pixels;
		this.bounds = new Rectangle(0, 0, 7, 7);
	}
	
	
	/**
	 * Draws the pixels to the specified Graphics context.
	 * 
	 * @param g the graphics context to draw to.
	 */
	public void drawPixels(Graphics g) {
		if (pixels == null)
			return;
		
		// Centres using the row count for both axes: 5 rows in the 7-wide bounds give an offset of
		// 1.
		int xOffset = (getWidth() - pixels.length) >> 1;
		int yOffset = (getHeight() - pixels.length) >> 1;
		int x0 = getX() + xOffset;
		int y0 = getY() + yOffset;
		
		// Note that in reality pixels are stored x,y but the 
		// array is stored [y][x]
		for (int y=0; y<pixels.length; y++) {
			for (int x=0; x<pixels[y].length; x++) {
				// Only the value 1 draws a pixel; any other value is skipped.
				if (pixels[y][x] == 1)
					g.drawLine(x0+x, y0+y, x0+x, y0+y);
			}
		}
	}
	
	/**
	 * Positions the sprite within its parent container at the specified 
	 * pixel offset (upper left corner).
	 * 
	 * @param x the x coordinate of the upper left corner.
	 * @param y the y coordinate of the upper left corner.
	 */
	public void setPosition(int x, int y) {
		// Moves only the corner; the 7 by 7 size is unchanged.
		bounds.x = x;
		bounds.y = y;
	}
	
	/**
	 * Returns the x coordinate of the upper left corner.
	 * 
	 * @return the x coordinate of the upper left corner.
	 */
	public int getX() {
		return bounds.x;
	}
	
	/**
	 * Returns the y coordinate of the upper left corner.
	 *
	 * @return the y coordinate of the upper left corner.
	 */
	public int getY() {
		return bounds.y;
	}

	/**
	 * Returns the width of the bounds around the sprite.
	 * 
	 * @return the width of the bounds around the sprite.
	 */
	public int getWidth() {
		return bounds.width;
	}
	
	/**
	 * Returns the height of the bounds around the sprite.
	 *
	 * @return the height of the bounds around the sprite.
	 */
	public int getHeight() {
		return bounds.height;
	}
}
