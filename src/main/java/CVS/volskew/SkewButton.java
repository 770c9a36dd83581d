/*
 * A clickable square with a centred icon that is painted directly by its owner rather than being a
 * Swing component. The owner passes mouse coordinates to updateHover, handleClick and
 * handleRelease, and repaints when they return true. A click inside the bounds sends the button's
 * label as the command to every registered StringActionListener. setBounds positions both the
 * outline and the icon, so it must run before the first paint.
 */
package CVS.volskew;

import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.ComponentsV2.listener.StringActionListener;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class SkewButton {
	
	private String label;
	
	private PixelMask icon;
	
	/**
	 * Listeners are notified in the order they were added.
	 */
	private ObjectList actionListeners = new ObjectList(1);
	
	private Rectangle bounds;
	
	private boolean hovered;
	
	public boolean active;
	
	public SkewButton(String label, byte[][] icon, boolean active) {
		this.label = label;
		this.icon = new PixelMask(icon);
		this.bounds = new Rectangle();
		hovered = false;
		this.active = active;
	} 

	public void clearListeners() {
		actionListeners.release();
	}
	
	/**
	 * The outline is grey when inactive and dark grey when active; the orange hover colour is set
	 * just before paintMask, so it is the current colour only while the button is both hovered and
	 * active.
	 */
	public void paint(Graphics graphics) {
		if (!active) {
			graphics.setColor(Color.GRAY);
		} else {
			graphics.setColor(new Color(55,55,55));
		}
		graphics.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
		
		if (hovered && active) {
			graphics.setColor(new Color(225,113,45));
		}

		icon.paintMask(graphics);
	}
	
	public void setBounds(int x, int y, int width, int height) {
		setLocation(x, y);
		setSize(width, height);
		// After setLocation, getX equals x, so the centre is x + width/2. With x 10, width 20 and
		// an icon 8 wide, the origin is (10+10+20)/2 - 4 = 16, which leaves 6 pixels on each side.
		icon.setOrigin(
			(x + this.getX() + this.getWidth()) / 2 - icon.getWidth() / 2, 
			(y + this.getY() + this.getHeight()) / 2 - icon.getHeight() / 2
		);
	}
	
	public void setLocation(int x, int y) {
		bounds.x = x;
		bounds.y = y;
	}
	
	public void setSize(int width, int height) {
		bounds.width = width;
		bounds.height = height;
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
	
	/**
	 * Returns true only when the hover state changes.
	 */
	public boolean updateHover(int mouseX, int mouseY) {
		boolean wasHovered = hovered;
		hovered = containsPoint(mouseX, mouseY);

		if (wasHovered != hovered)
			return true;
		
		return false;
	}
	
	/**
	 * The action fires for any click inside the bounds; the active flag is not checked here.
	 */
	public boolean handleClick(int mouseX, int mouseY) {
		if (containsPoint(mouseX, mouseY)) {
			fireAction(label);
		
			return true;
		}
		
		return false;
	}
	
	/**
	 * The coordinates are not read; only the hover state is cleared.
	 */
	public boolean handleRelease(int mouseX, int mouseY) {
		if (hovered) {
			hovered = false;
			
			return true;
		}
		
		return false;
	}

	public boolean containsPoint(int mouseX, int mouseY) {
		return bounds.contains(mouseX, mouseY);
	}
	
	public void addActionListener(StringActionListener listener) {
		this.actionListeners.add(listener);
	}
	
	public void removeActionListener(StringActionListener listener) {
		this.actionListeners.removeIdentity(listener);
	}
	
	public void fireAction(String command) {
		// Each listener runs in its own try, so one that throws is reported and the rest still get
		// the command.
		for(int i=0; i < actionListeners.size(); i++) {
			StringActionListener listener = (StringActionListener) actionListeners.get(i);
			try {
				listener.actionPerformed(command);
			}
			catch(Exception e){
				ErrorReporter.report(e, getClass(), "Modules/Options/VolSkew/CVSVolButton - actionPerformed: " + command);
			}
		}
	}

	public PixelMask getIcon() {
		return icon;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
