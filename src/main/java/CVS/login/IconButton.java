/*
 * Paints an icon as a button and sends its action command to the registered StringActionListeners
 * when it is clicked. IconButtonMouseHandler tracks the pressed and hovered state, which
 * paintComponent reads to choose the look, and it calls notifyListeners when a press ends over the
 * button. A disabled button draws a gray copy of its icon and ignores clicks.
 */
package CVS.login;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.ImageTools;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.ImageIcon;

/**
 * The button component with icon image support.
 *
 */
public
class IconButton extends ComponentPanel {
	private String actionCommand;
	private ImageIcon icon;
	private ObjectList listeners;
	private IconButtonMouseHandler mouseHandler;
	private Composite disabledComposite;
	
	/**
	 * Constructor
	 * @param ac - the action command.
	 * @param i - the icon for the button.
	 */
	
	public IconButton (final String ac, final ImageIcon i, final String tooltipText) {
		super ();
		actionCommand = ac;
		icon = i;
		listeners = new ObjectList (1);
		setOpaque (false);
		// The size is the icon plus 2 pixels each way, or 10 by 10 with no icon. The spare pixels
		// leave room for the one-pixel press shift: a 16 by 16 icon gives an 18 by 18 button,
		// drawn at 1, or at 2 while pressed.
		moveBy (i == null ? 10 : i.getIconWidth () + 2,  i == null ? 10 : i.getIconHeight () + 2);
		mouseHandler = new IconButtonMouseHandler (this);
		addMouseListener (mouseHandler);
		addMouseMotionListener (mouseHandler);
		setToolTipText (tooltipText);
		// Draws at 80 percent opacity, and is used unless the button is both enabled and hovered.
		disabledComposite = AlphaComposite.getInstance (AlphaComposite.SRC_OVER, 0.8f);
		return;
	}
	
	@Override
	public void release () {
		if (canClose ()) return;
		removeMouseListener (mouseHandler);
		removeMouseMotionListener (mouseHandler);
		mouseHandler = null;
		listeners.release ();
		super.release ();
		return;
	}
	
	@Override
	public void paintComponent (Graphics g0) {
		super.paintComponent (g0);
		try {
			final ImageIcon i = icon;
			if (i == null) return;
			final Graphics2D g = (Graphics2D)g0;
				Composite defaultComposite = null;
				if ((! isEnabled ()) || (! mouseHandler.isHovered ())) {
					defaultComposite = g.getComposite ();
					g.setComposite (disabledComposite);
				}
				int offsetX = 1;
				int offsetY = 1;
				if (isEnabled () && mouseHandler.isPressed ()) {
					offsetX++;
					offsetY++;
				}
				// A disabled icon is converted to gray on each paint, and nothing is drawn if the
				// conversion returns null.
				if (isEnabled ())
					g0.drawImage (i.getImage (), offsetX, offsetY, null);
				else {
					final ImageIcon grayIcon = ImageTools.toGrayIcon (i);
					if (grayIcon != null)
						g0.drawImage (grayIcon.getImage (), offsetX, offsetY, null);
				}
				
				if (defaultComposite != null)
				 g.setComposite (defaultComposite);
		} catch (final Throwable t) {
			ErrorReporter.report (t, getClass (), "Login - paint the icon button: " + actionCommand);
		}
	    return;
	}
	
	public void addClickListener (final StringActionListener listener) {
		listeners.add (listener);
		return;
	}
	
	public void removeClickListener (final StringActionListener listener) {
		listeners.removeIdentity (listener);
		return;
	}
	
	final
	void notifyListeners () {
		try {
			// Only an enabled button notifies its listeners; an exception from one listener is
			// reported and stops the rest.
			if (! isEnabled ()) return;
			for (final StringActionListener listener : (Iterable<StringActionListener>)listeners)
				listener.actionPerformed (actionCommand);
		} catch (final Throwable t) {
			ErrorReporter.report (t, getClass (), "Login - notify listeners on: " + actionCommand);
		}
		return;
	}
}
