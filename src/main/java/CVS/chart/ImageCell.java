/*
 * Draws an image centred in a fixed-size cell with a rounded border, and tracks hover and press
 * from mouse points given relative to the owning panel's origin. A press inside the cell sets a
 * pressed flag. The next release runs onActivated wherever the mouse is, and onActivated is an
 * empty protected hook here. consumeChange clears the pressed flag before the hover flag, one per
 * call. Every other event is declined by returning false.
 */
package CVS.chart;

import app.chart.popup.ChartColors;

import CVS.LifecycleObject;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Objects;

class ImageCell extends LifecycleObject implements Cell2 {
	private Rectangle bounds;
	private Image image;
	private Dimension imageSize;
	private boolean hovered;
	private boolean pressed;
	private AlphaComposite highlight;
	
	/**
	 * The panel is only null-checked, not stored. The cell starts at (0,0) with the given size, so
	 * its location must come from setLocation. Image sizes are read with a null observer, which
	 * gives -1 for a dimension that is not yet known.
	 */
	public ImageCell(PlaybackPanel panel, Image image, int width, int height) {
		super();
		Objects.requireNonNull(panel);
		this.image = image;
		bounds = new Rectangle(width, height);
		imageSize = new Dimension(image.getWidth(null), image.getHeight(null));
		// Full opacity means the hover fill is solid; the image is drawn over it afterwards.
		this.highlight = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f);
	}
	
	@Override
	public void release() {
		// A second release is a no-op.
		if (isReleased2()) {
			return;
		}
		
		image = null;
		super.release();
	}
	
	public void setLocation(int x, int y) {
		bounds.setLocation(x, y);
	}
	
	@Override
	public int getX() {
		return bounds.x;
	}
	
	@Override
	public int getY() {
		return bounds.y;
	}
	
	@Override
	public int getWidth() {
		return bounds.width;
	}
	
	@Override
	public int getHeight() {
		return bounds.height;
	}
	
	public void setImage(Image image) {
		this.image = image;
		this.imageSize.width = image.getWidth(null);
		this.imageSize.height = image.getHeight(null);
	}
	
	@Override
	public boolean updateHover(int x, int y, int originX, int originY) {
		x = x - originX;
		y = y - originY;
		
		// Both edges count as inside. With the panel origin at 100 and bounds.x 10 and width 32,
		// mouse x 142 becomes 42, which is exactly the right edge and still a hit.
		if (bounds.x <= x && bounds.x + bounds.width >= x && 
			bounds.y <= y && bounds.y + bounds.height >= y) {
				
			this.hovered = true;
			return true;
		}
		
		// A miss clears the flag, so hover tracks only the latest point offered.
		this.hovered = false;		
		return false;
	}
	
	@Override
	public boolean updatePress(int x, int y, int originX, int originY) {
		x = x - originX;
		y = y - originY;
		
		if (bounds.x <= x && bounds.x + bounds.width >= x && 
			bounds.y <= y && bounds.y + bounds.height >= y) {
				
			this.pressed = true;
			return true;
		}
		
		this.pressed = false;
		return false;
	}
	
	@Override
	public boolean handleDrag(int x, int y, int originX, int originY) {
		return false;
	}
	
	@Override
	public boolean handleRelease(int x, int y, int originX, int originY) {
		// The position is not checked again, so a release anywhere after a press inside activates
		// the cell and clears the press.
		if (this.pressed) {
			this.pressed = false;
			onActivated();
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean consumeChange() {
		// Only one flag is cleared per call, pressed first, so a cell that is both pressed and
		// hovered reports a change twice.
		if (this.pressed) {
			this.pressed = false;
			return true;
		}
		
		if (this.hovered) {
			this.hovered = false;
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean handleWheel(int x, int y, int originX, int originY, int wheelRotation) {
		return false;
	}
	
	@Override
	public boolean handleClick(int x, int y, int originX, int originY) {
		return false;
	}
	
	@Override
	public boolean handleDoubleClick(int x, int y, int originX, int originY) {
		return false;
	}
	
	@Override
	public boolean handleContextClick(int x, int y, int originX, int originY) {
		return false;
	}

	@Override
	public void paint(Graphics2D g, InteractionMode mode, int originX, int originY) {
		if (this.hovered) {
			Composite composite = g.getComposite();
			g.setComposite(this.highlight);
			if (mode == InteractionMode.SELECTION) {
				g.setPaint(ChartColors.FOREGROUND);
			}
			else {
				g.setPaint(Color.ORANGE);
			}
			g.fillRoundRect(originX + bounds.x, originY + bounds.y, bounds.width, bounds.height, 10, 10);
			g.setComposite(composite);
		}
		
		// A pressed cell draws its image one pixel right and down.
		int offset = (this.pressed)? 1 : 0;
		// The image is centred by halving the spare space: width 32 and an image 16 wide give an
		// offset of 8. A larger image gives a negative offset, and the arithmetic shift rounds it
		// down.
		g.drawImage(image, offset + originX + bounds.x + ((bounds.width - imageSize.width) >> 1), 
			offset + originY + bounds.y + ((bounds.height - imageSize.height) >> 1), null);
		if (mode == InteractionMode.SELECTION) {
			g.setPaint(ChartColors.FOREGROUND);
		}
		else {
			g.setPaint(Color.BLACK);
		}

		// The border is drawn last, so it sits on top of the image and the hover fill.
		g.drawRoundRect(originX + bounds.x, originY + bounds.y, bounds.width, bounds.height, 10, 10);
	}
	
	protected void onActivated() {
		
	}
}
