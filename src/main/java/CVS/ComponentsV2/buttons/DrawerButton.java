/*
 * Implements a toggle button that opens a ButtonContainer popup next to itself. An action event
 * goes through DrawerButtonActionForwarder to openDrawer. openDrawer notifies this button's own
 * command listeners and, only if the button is now selected, shows the popup at an offset chosen
 * by the side. Command listeners are registered both on the container and locally. The constructor
 * attaches the helper listeners and a ResetAction state listener to the container, and release
 * detaches them all.
 */
package CVS.ComponentsV2.buttons;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.util.ErrorReporter;
import CVS.collections.ObjectList;

import java.awt.Point;

import javax.swing.Icon;
import javax.swing.JToggleButton;

public class DrawerButton extends JToggleButton {

	/**
	 * Static aliases for the Side values, used when choosing where the drawer opens.
	 */
	public static final Side TOP = Side.Top;
	public static final Side BOTTOM = Side.Bottom;
	public static final Side LEFT = Side.Left;
	public static final Side RIGHT = Side.Right;
	String command;
	private ButtonContainer container;
	private DrawerButtonActionForwarder actionForwarder;
	private Side side;
	private ResetAction stateListener;
	boolean open;
	/**
	 * Kept current by DrawerButtonMouseTracker on mouse enter and exit.
	 */
	boolean hovered;
	private DrawerButtonMouseTracker mouseTracker;
	private ObjectList listeners;

	public DrawerButton(String key, String label, String toolTip, Icon icon,
			ButtonContainer targetPopup, Side location) {
		this.setText(label);
		this.setToolTipText(toolTip);
		this.setIcon(icon);
		this.setFont(FontFactory
				.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		this.command = key;
		this.container = targetPopup;
		this.side = location;
		this.actionForwarder = new DrawerButtonActionForwarder(this);
		this.mouseTracker = new DrawerButtonMouseTracker(this);
		this.addActionListener(actionForwarder);
		this.addMouseListener(mouseTracker);
		this.stateListener = new ResetAction(this);
		// The container is dereferenced here, so a null targetPopup fails during construction.
		this.container.addStateListener(stateListener);
		this.open = false;
		listeners = new ObjectList(1);
	}

	public void release() {
		this.removeActionListener(actionForwarder);
		this.removeMouseListener(mouseTracker);
		this.container.removeStateListener(stateListener);
		listeners.release();
	}

	public void setItemText(String command, String label) {
		// An unknown command is ignored.
		DrawerMenuItem menuItem = this.container.findButton(command);

		if (menuItem != null) {
			menuItem.setText(label);
		}
	}

	public void setItemEnabled(String command, boolean value) {
		DrawerMenuItem menuItem = this.container.findButton(command);

		if (menuItem != null) {
			menuItem.setEnabled(value);
		}
	}

	public void addCommandListener(StringActionListener listener) {
		// Each listener is registered in two places. It gets menu commands from the container and
		// this button's own key from fireAction.
		this.container.addActionListener(listener);
		this.listeners.add(listener);
	}

	public void removeCommandListener(StringActionListener listener) {
		this.container.removeActionListener(listener);
		this.listeners.removeIdentity(listener);
	}

	private void fireAction(String command) {
		for (int i = 0; i < this.listeners.size(); i++) {
			// Each listener call has its own try, so one failure is reported and the rest are
			// still notified.
			try {
				((StringActionListener) this.listeners.get(i))
						.actionPerformed(command);
			} catch (Exception ex) {
				ErrorReporter.report(ex, this.getClass(),
						"Newcomponents/Buttons/CVSDrawerButton - actionPerformed:" + command);
			}
		}
	}

	protected void openDrawer(String command) {
		// Listeners are notified on every action, including the one that deselects the toggle.
		this.fireAction(command);
		if (!this.isSelected()) {
			return;
		}
		Point target = new Point(0, 0);
		// The offset is picked by the ordinal of the side. Case 0 places the popup its full width
		// to the left, so a 120 px popup goes to (-120, 0). Case 1 places it right of the button.
		// Case 2 places it above, and case 3 places it below. Cases 2 and 3 also widen the popup
		// to at least the button's width.
		switch (this.side.ordinal()) {
		case 0:
			target.setLocation(-this.container.getWidth(), 0);
			break;
		case 1:
			target.setLocation(this.getWidth(), 0);
			break;
		case 2:
			target.setLocation(0, -this.container.getHeight());
			this.container.setMinWidth(Math.max(this.getWidth(),
					this.container.getWidth()));
			break;
		case 3:
			target.setLocation(0, this.getHeight());
			this.container.setMinWidth(Math.max(this.getWidth(),
					this.container.getWidth()));
			break;
		default:
			break;
		}
		this.container.showAt(this, target);
	}
}
