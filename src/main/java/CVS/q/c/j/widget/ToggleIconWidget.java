/*
 * Icon button that flips an on/off state on each press that lands inside it. In the on state it
 * uses one of two fixed fill colours, depending on whether it is active.
 */
package CVS.q.c.j.widget;

import java.awt.Color;

class ToggleIconWidget extends IconWidget {
	private static final Color TOGGLED_COLOR = new Color(247, 159, 155, 255);
	private static final Color TOGGLED_ACTIVE_COLOR = new Color(247, 100, 100, 255);
	private boolean toggled;
	
	public ToggleIconWidget(String name,String iconName) {
		super(name, iconName);
	}
	
	public boolean isToggled() {
		return this.toggled;
	}
	
	@Override
	protected Color getFillColor() {
		Color rv = null;
		if (toggled) {
			if (isActive()) rv = TOGGLED_ACTIVE_COLOR;
			else rv = TOGGLED_COLOR;
		} else {
			rv = super.getFillColor();
	    }
		return rv;
	}
	
	@Override
	public boolean handlePress(int x,int y) {
		if (!isVisible()) return false;
		if (!contains(x,y)) return false;
		// The state flips before delegating, so the superclass sees the new state. Presses outside
		// the bounds or while hidden leave the state unchanged.
		toggled = !toggled;
		return super.handlePress(x, y);
	}
}
