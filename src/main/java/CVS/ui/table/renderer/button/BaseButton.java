/*
 * An abstract state holder for buttons painted by hand inside table cells. It keeps bounds, whose
 * size comes from setSize and whose position comes from the subclass's paint, along with the font,
 * the hover, pressed, selected and enabled flags, and a list of held key codes. Subclasses paint
 * and may recompute the size in setFont.
 */
package CVS.ui.table.renderer.button;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.collections.ObjectList;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

public abstract class BaseButton {

	/**
	 * x and y are relative to the cell, because subclasses compute them from the bounding
	 * rectangle's width and height only.
	 */
	protected final Rectangle bounds = new Rectangle();
	protected Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
	private final ObjectList keyCodes = new ObjectList();
	private boolean enabled = true;
	private boolean hover;
	private boolean selected;
	private boolean pressed;
	private int index;

	protected BaseButton() {
	}

	public void setSize(int width, int height) {
		bounds.width = width;
		bounds.height = height;
	}

	public abstract void paint(Graphics g, Rectangle boundingRect);

	/**
	 * Hit-tests against the bounds from the last paint. Before any paint, x and y are 0.
	 */
	public boolean contains(int x, int y) {
		return bounds.contains(x, y);
	}

	public void setKeyState(boolean on, int keyCode) {
		Integer boxedKeyCode = Integer.valueOf(keyCode);
		if (on) {
			keyCodes.add(boxedKeyCode);
		} else {
			keyCodes.remove(boxedKeyCode);
		}
	}

	public void setHover(boolean hover) {
		this.hover = hover;
	}

	protected boolean isHover() {
		return this.hover;
	}

	public boolean hasKey(int keyCode) {
		Integer boxedKeyCode = Integer.valueOf(keyCode);
		// Matches by equality, so a separately boxed Integer with the same code is found.
		return keyCodes.indexOfEqual(boxedKeyCode) != -1;
	}

	public void setSelection(boolean on, int index) {
		selected = on;
		this.index = index;
	}

	public void setPressed(boolean pressed) {
		this.pressed = pressed;
	}

	public boolean isPressed() {
		return this.pressed;
	}
	
	public boolean isSelected() {
		return selected;
	}

	public int getIndex() {
		return index;
	}

	public Dimension getSize() {
		return bounds.getSize();
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * The base stores only the font. Subclasses use component to measure or rescale.
	 */
	public void setFont(Font font, Component component) {
		this.font = font;
	}
}
