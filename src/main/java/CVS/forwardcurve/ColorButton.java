/*
 * Draws a small round color swatch that, when left-clicked while enabled, opens a color chooser
 * dialog. If the user picks a color, it stores it, repaints and calls every registered listener
 * with the button's action command. Mouse enter and exit only toggle the hover flag, which changes
 * the outline color. dispose detaches the mouse listener and releases the listener list.
 */
package CVS.forwardcurve;

import CVS.collections.ObjectList;
import CVS.ComponentsV2.ColorChooserPanel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class ColorButton extends ComponentPanel implements MouseListener {
	private Color color;
	private boolean hovered;
	private String actionCommand;
	/**
	 * Holds the StringActionListener instances added through addColorListener; notifyListeners
	 * casts each entry back to that type.
	 */
	private ObjectList listeners;
	
	public ColorButton(String actionCommand) {
		moveBy(20, 20);
		color = Color.GREEN;
		this.actionCommand = actionCommand;
		
		addMouseListener(this);
		
		listeners = new ObjectList(1); 
	}
	
	@Override
	public void dispose() {
		if(canClose()) return;
		
		removeMouseListener(this);
		listeners.release();
		
		super.dispose();
	}
	
	public Color getColor() {
		return color;
	}
	
	public void setColor(Color value) {
		color = value;
		repaint();
	}
	
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		
		// The swatch is a 10x10 circle centered in the component; for example a 30x20 panel gives
		// dx = (30 - 10) / 2 = 10 and dy = (20 - 10) / 2 = 5.
		int width = 10, height = 10;
		int dx = (getWidth() - width)/ 2;
		int dy = (getHeight() - height) / 2;
		
		// A disabled button ignores the stored color and paints a light gray fill with a dark gray
		// outline; an enabled one uses an orange outline while hovered and black otherwise.
		g.setColor(isEnabled() ? color : Color.LIGHT_GRAY);
		g.fillOval(dx, dy, width - 1, height - 1);
		if (!isEnabled()) {
			g.setColor(Color.DARK_GRAY);
		}
		else if(hovered) g.setColor(Color.ORANGE); else g.setColor(Color.BLACK);
		
		g.drawOval(dx, dy, width - 1, height - 1);
	}

	@Override
	public void mouseClicked(MouseEvent event) {
		if(!isEnabled()) return;
		
		if(event.getButton() != MouseEvent.BUTTON1) return;
		hovered = false;

		Color c = ColorChooserPanel.showDialog(this, Messages.getMessage("General","Choose The Color"), getColor());
		// A null result from the chooser leaves the color unchanged and notifies no listener.
		if(c != null) {
			setColor(c);
			notifyListeners();
		}
	}

	@Override
	public void mousePressed(MouseEvent event) { }

	@Override
	public void mouseReleased(MouseEvent event) {}

	@Override
	public void mouseEntered(MouseEvent event) {
		if(!isEnabled()) return;
		
		hovered = true;
		repaint();
	}

	@Override
	public void mouseExited(MouseEvent event) {
		if(!isEnabled()) return;
		
		hovered = false;
		repaint();
	}

	protected void addColorListener(StringActionListener listener) {
		listeners.add(listener);
	}
	
	protected void removeColorListener(StringActionListener listener) {
		// Removal matches by identity, so only the exact instance that was added is removed.
		listeners.removeIdentity(listener);
	}
	
	/**
	 * Listeners receive only the action command string; the new color has to be read through
	 * getColor.
	 */
	protected void notifyListeners() {
		for(int i = 0; i<listeners.size(); i++) {
			StringActionListener listener = (StringActionListener)listeners.get(i);
			
			// a failing listener must not stop the others from being notified
			try {
				listener.actionPerformed(actionCommand);
			}
			catch(Exception e) {
				ErrorReporter.report(e, getClass(), "ForwardCurve/ColorEditor - actionPerformed");
			}
		}
	}
}
