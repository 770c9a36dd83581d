/*
 * Paints a scroll-up (kind 1), scroll-down (kind 2) or toggle (kind 3) bar for a
 * WheelScrollHelper, drawing its own gradient, arrow or icon. Hovering an up or down bar hands the
 * shared static ScrollingMenu.scrollTimer to this target and starts it, and leaving stops it.
 * Clicking the toggle flips the helper's showing state. The helper drives setActive, setBarHeight
 * and setLargeArrow, and detach cuts the link to it.
 */
package CVS.ComponentsV2;

import CVS.util.ErrorReporter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;

import javax.swing.JLabel;
import javax.swing.UIManager;

public class ScrollTarget extends JLabel implements MouseListener {

	/** up, down or toggle? */
	private int kind;
	
	/** context */
	private WheelScrollHelper owner;

	/** mouse highlighting? */
	private boolean hovered = false;

	/** in active state? */
	private boolean active;

	/**
	 * Arrow height in rows, 4 or 7 via setLargeArrow; at its initial 0, drawArrow draws nothing.
	 */
	private int arrowSize;

	static final Color colorLight = new Color(245, 245, 245);
	
	static final Color colorGray = new Color(217, 217, 217);
	
	static final Color colorBlueLight = new Color(181, 217, 234);
	
	static final Color colorBlue = new Color(163, 182, 216);

	/**
	 * Constructor.
	 * @param kind 1 = scroll up, 2 = scroll down, 3 = toggle
	 * @param list owning helper
	 */
	public ScrollTarget(int kind, WheelScrollHelper list) {
		this.kind = kind;
		owner = list;

		if (kind == 1) {
			this.setPreferredSize(new Dimension(100, 10));
			this.setMaximumSize(new Dimension(Integer.MAX_VALUE, 10));
			this.setMinimumSize(new Dimension(10, 20));
		}
		else if (kind == 2) {
			this.setPreferredSize(new Dimension(100, 10));
			this.setMaximumSize(new Dimension(Integer.MAX_VALUE, 10));
			this.setMinimumSize(new Dimension(10, 20));
		}
		else if (kind == 3) {
			this.setIcon(UIManager.getIcon("Table.descendingSortIcon"));
			this.setPreferredSize(new Dimension(100, 15));
			this.setMaximumSize(new Dimension(Integer.MAX_VALUE, 15));
			this.setMinimumSize(new Dimension(10, 15));
		}
			
		this.addMouseListener(this);
		this.validate();
	}

	/**
	 * detach from owner
	 */
	public void detach()
	{
		// With owner null, activate and mouseClicked do nothing.
		this.removeMouseListener(this);
		this.owner = null;
	}

	public void setBarHeight(int hei)
	{
		// Only the heights change; each width is kept.
		this.setMinimumSize(new Dimension(this.getMinimumSize().width, hei));
		this.setPreferredSize(new Dimension(this.getPreferredSize().width, hei));
		this.setMaximumSize(new Dimension(this.getMaximumSize().width, hei));
	}
	
	public void setLargeArrow(boolean val)
	{
		if (val)
		{
			this.arrowSize = 7;
		}
		else
		{
			this.arrowSize = 4;
		}
	}
	
	/**
	 * sets the active state of this up/down target 
	 */
	public void setActive(boolean b)
	{
		// The helper sets this true when no further scrolling is possible in this direction. paint
		// then drops the hover highlight and fades the arrow to 40% opacity.
		this.active = b;
		this.repaint();
	}

	public void activate()
	{
		// The toggle does nothing here.
		if (kind == 1)
		{
			if (owner != null) owner.scrollUp();
		}
		else if (kind == 2)
		{
			if (owner != null) owner.scrollDown();
		}
	}

	/* (non-Javadoc)
	 * @see javax.swing.JComponent#paint(java.awt.Graphics)
	 */
	@Override
	public void paint(Graphics g) 
	{
		Graphics2D g2 = (Graphics2D) g;

		// Blue marks hover and grey marks rest or active; kinds 1 and 3 run from dark to light
		// downward, and kind 2 the reverse.
		if (hovered && !active)
		{
			if ((kind == 1) || (kind == 3))
			{
				g2.setPaint(
					new GradientPaint(
						new Point2D.Float(0, 0),
						colorBlue,
						new Point2D.Float(0, this.getHeight()),
						colorBlueLight,
						false));
			}
			else
			{
				g2.setPaint(
					new GradientPaint(
						new Point2D.Float(0, 0),
						colorBlueLight,
						new Point2D.Float(0, this.getHeight()),
						colorBlue,
						false));
			}
	
		}
		else
		{	
			if ((kind == 1) || (kind == 3))
			{
				g2.setPaint(
					new GradientPaint(
						new Point2D.Float(0, 0),
						colorGray,
						new Point2D.Float(0, this.getHeight()),
						colorLight,
						false));
			}
			else
			{
				g2.setPaint(
					new GradientPaint(
						new Point2D.Float(0, 0),
						colorLight,
						new Point2D.Float(0, this.getHeight()),
						colorGray,
						false));
			}
		}
		// super.paint is never called, so this replaces the label's own text and icon rendering.
		g2.fill(new Rectangle(0,0,this.getWidth(),this.getHeight()));

		this.setOpaque(false);
		if (kind != 3)
		{
			if (active)
			{
				Composite saved = g2.getComposite();
				// The saved composite is restored so later painting on g2 is not faded.
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
				this.drawArrow(g2,0,0);
				g2.setComposite(saved);
			}
			else
			{
				this.drawArrow(g2,0,0);				
			}
		}
		else if (kind == 3)
		{
			//draw icon directly
			int dx = this.getWidth()/2 - this.getIcon().getIconWidth()/2;
			// Width 100 and an 8 px icon give dx = 50 - 4 = 46, centring it; dy is found the same
			// way.
			int dy = this.getHeight()/2 - this.getIcon().getIconHeight()/2;
			this.getIcon().paintIcon(this, g2,dx-0,dy-0);

		}
		this.setOpaque(true);
	}

	private void drawArrow(Graphics g, int dx, int dy) {
		try {
			g.setColor(this.getForeground());
			//simple shape implementation
			int x = this.getWidth() >> 1;
			int y = this.getHeight() >> 1;
			//arrow size
			int sy = arrowSize; //y-direction (vertical)

			y = y - (sy >> 1);

			if (kind == 1) {
				for (int i = 0; i < sy; i++) {
					//one line of the arrow
					int ly = y + i;
					// Row i spans 2(i+1)-1 pixels, forming an upward triangle. Width 100, height
					// 10 and arrowSize 4 give x = 50 and y = 5 - 2 = 3, so rows 3 to 6 start at
					// 50, 49, 48, 47 with spans 1, 3, 5, 7.
					int lx = ((i + 1) << 1) - 1;
					int llx = x - (lx >> 1) + dx;
					ly += dy;
					g.drawLine(llx, ly, llx + lx, ly);
				}
			}
			else if (kind == 2) {
				for (int i = 0; i < sy; i++) {
					//one line of the arrow
					int ly = y + i;
					// Spans run 2(sy-i)-1, giving 7, 5, 3, 1 for arrowSize 4, so the triangle
					// points down.
					int lx = ((sy - i) << 1) - 1;
					int llx = x - (lx >> 1) + dx;
					ly += dy;
					g.drawLine(llx, ly, llx + lx, ly);
				}
			}
		}
		catch(Throwable e)
		{
			ErrorReporter.report(e,this.getClass(),"SrollableMenu - paint icons");//$NON-NLS-1$
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		// setShowing ignores the flip when the helper is not scrollable.
		if (kind == 3)
			if (owner != null) owner.setShowing(!owner.isShowing());

	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseEntered(MouseEvent e) {
		hovered = true;
		this.repaint();
		
		if ((kind == 2) || (kind == 1))
		{
			// The timer is static and shared, so entering a bar takes it over from any target that
			// held it.
			ScrollingMenu.scrollTimer.listener = this;
			ScrollingMenu.scrollTimer.start();
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseExited(MouseEvent e) {
		hovered = false;
		this.repaint();
		if ((kind == 2) || (kind == 1))
		{
			// Clearing the listener leaves the timer referring to no target.
			ScrollingMenu.scrollTimer.listener = null;
			ScrollingMenu.scrollTimer.stop();
		}

	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public void mousePressed(MouseEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
	}
}
