/*
 * Draws a small bitmap as single pixels, centred in a fixed 7x7 box whose top-left corner is moved
 * with setOrigin.
 */
package CVS.volskew;

import java.awt.Graphics;
import java.awt.Rectangle;

class PixelMask {

	private byte[][] mask;
	private Rectangle bounds;

	public PixelMask(
		byte[][] aMask) {

		mask = aMask;

		bounds = new Rectangle(0, 0, 7, 7);

	}

	public void paintMask(Graphics aG) {

		if(mask != null) {

			// Centring offset: for a 5x5 mask, (7 - 5) >> 1 = 1, so drawing starts one pixel in
			// from the origin on each axis.
			int iXOff = (bounds.width - mask.length) >> 1;
			int iYOff = (bounds.height - mask.length) >> 1;

			int xStart = bounds.x + iXOff;
			int yStart = bounds.y + iYOff;
			for(int j = 0; j < mask.length; j++) {
				for(int k = 0; k < mask[j].length; k++) {
					// A cell equal to 1 plots one pixel, because drawLine is given the same start
					// and end point.
					if(mask[k][j] == 1) {
						aG.drawLine(xStart + j, yStart + k, xStart + j, yStart + k);
					}
				}
			}

		}

	}

	public void setOrigin(int aX, int aY) {
		bounds.x = aX;
		bounds.y = aY;
	}

	public int getX() {
		return bounds.x;
	}

	public int getY() {
		return bounds.y;
	}

	public int getWidth() {
		return bounds.width;
	}

	public int getHeight() {
		return bounds.height;
	}

	public byte[][] getMask() {
		return mask;
	}

	public void setMask(byte[][] mask) {
		this.mask = mask;
	}

}
