/*
 * Static label cell: it keeps a location and a size, declines every mouse event by returning
 * false, and paints nothing. It loads the default plain and bold fonts once and hands them out
 * through protected getters. It never reports a change, so a panel resetting selection always
 * moves past it.
 */
package CVS.chart;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.LifecycleObject;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Objects;

class LabelCell extends LifecycleObject implements Cell2 {
	private Rectangle bounds;
	private Font plainFont;
	private Font boldFont;
	
	/**
	 * The panel is only null-checked, not stored.
	 */
	public LabelCell(PlaybackPanel panel) {
		super();
		Objects.requireNonNull(panel);
		// The default is 50 by 20 at (0,0), until setLocation and setSize change it.
		bounds = new Rectangle(50, 20);
		plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
	}
	
	@Override
	public void release() {
		// A second release is a no-op, and there is no state of its own to clear.
		if (isReleased2()) {
			return;
		}
		
		super.release();
	}
	
	protected Font getPlainFont() {
		return plainFont;
	}
	
	protected Font getBoldFont() {
		return boldFont;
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
	
	public void setLocation(int x, int y) {
		bounds.setLocation(x, y);
	}
	
	/**
	 * A panel's layout can stretch the label, for example to match the width of cells above it.
	 */
	public void setSize(int width, int height) {
		bounds.setSize(width, height);
	}
	
	@Override
	public boolean updateHover(int x, int y, int originX, int originY) {
		return false;
	}
	
	@Override
	public boolean updatePress(int x, int y, int originX, int originY) {
		return false;
	}
	
	@Override
	public boolean handleDrag(int x, int y, int originX, int originY) {
		return false;
	}
	
	@Override
	public boolean handleRelease(int x, int y, int originX, int originY) {
		return false;
	}
	
	@Override
	public boolean handleWheel(int x, int y, int originX, int originY, int wheelRotation) {
		return false;
	}
	
	/**
	 * With no hover or press state, there is never anything to clear.
	 */
	@Override
	public boolean consumeChange() {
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

	/**
	 * Drawing nothing here leaves the label's area showing the panel background.
	 */
	@Override
	public void paint(Graphics2D g, InteractionMode mode, int originX, int originY) {	
	}
}
