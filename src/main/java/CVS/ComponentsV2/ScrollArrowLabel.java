/*
 * A label that serves one scroll section of a ScrollablePopupMenu as an up arrow, a down arrow or
 * a checkbox toggle, chosen by the int type passed in. Arrow labels draw their own triangle in
 * paint, faded when dimmed, and the checkbox label paints a table sort icon. Hovering an arrow
 * gives this label to the menu's shared ScrollTimer and starts it; the timer then calls scroll
 * every 100 ms, which moves the section up or down, until the pointer leaves. Clicking the
 * checkbox label flips the section's checked state. After detach the label ignores the mouse, and
 * scroll and clicks do nothing.
 */
package CVS.ComponentsV2;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.UIManager;

public class ScrollArrowLabel extends JLabel implements MouseListener {

	/**
	 * 1 is an up arrow, 2 a down arrow, 3 the checkbox label; any other value gets no sizing,
	 * draws no arrow and starts no scrolling.
	 */
	private int type;
	private ScrollSection section;
	private boolean hovered = false;
	private boolean dimmed;
	/**
	 * Number of rows in the drawn triangle; it stays 0 until setItemSize is called, and no arrow
	 * is drawn before then.
	 */
	private int arrowSize;
	/**
	 * Owner whose single scrollTimer is shared by every arrow label of the menu.
	 */
	final ScrollablePopupMenu menu;

	/**
	 * Creates an arrow label for a scroll section.
	 * @param type - 1 for up arrow, 2 for down arrow, 3 for checkbox label
	 * @param section - scroll section associated with this arrow label 
	 */
	public ScrollArrowLabel(final ScrollablePopupMenu p1, final int type, final ScrollSection section) {
		super();
		// Rejected here because the hover handlers read menu.scrollTimer without checking.
		if (p1 == null) {
			throw new NullPointerException();
		}
		menu = p1;
		this.type = type;
		this.section = section;
		if (type == 1) {
			setAlignmentX(JLabel.CENTER_ALIGNMENT);
			setPreferredSize(new Dimension(100, 10));
			setMaximumSize(new Dimension(Integer.MAX_VALUE, 10));
			setMinimumSize(new Dimension(10, 20));

		} else if (type == 2) {
			setAlignmentX(JLabel.CENTER_ALIGNMENT);
			setPreferredSize(new Dimension(100, 10));
			setMaximumSize(new Dimension(Integer.MAX_VALUE, 10));
			setMinimumSize(new Dimension(10, 20));
		} else if (type == 3) {
			setIcon(UIManager.getIcon("Table.descendingSortIcon"));
			setAlignmentX(JLabel.CENTER_ALIGNMENT);
			setPreferredSize(new Dimension(100, 15));
			setMaximumSize(new Dimension(Integer.MAX_VALUE, 15));
			setMinimumSize(new Dimension(10, 15));
		}
		addMouseListener(this);
		validate();
	}

	public void detach() {
		removeMouseListener(this);
		section = null;
	}

	public void setDimmed(final boolean dimmed) {
		this.dimmed = dimmed;
		repaint();
	}

	/**
	 * Scroll operation for items of associated section. 
	 * @see ScrollSection
	 */
	public void scroll() {
		if (type == 1) {
			if (section != null) {
				section.scrollUp();
			}
		} else if (type == 2) {
			if (section != null) {
				section.scrollDown();
			}
		}
	}

	/**
	 * Keeps each current width and gives the minimum, preferred and maximum sizes the same height,
	 * so a layout cannot stretch or shrink the label vertically.
	 */
	public void setHeight(final int height) {
		setMinimumSize(new Dimension(getMinimumSize().width, height));
		setPreferredSize(new Dimension(getPreferredSize().width, height));
		setMaximumSize(new Dimension(getMaximumSize().width, height));
	}

	public void setItemSize(final MenuItemSize size) {
		if (MenuItemSize.SMALL == size) {
			arrowSize = 4;
		} else {
			arrowSize = 7;
		}
	}

	/*
	 * Draws the scroll arrow, or the icon for the checkbox label.
	 */
	public void paint(final Graphics p1) {
		final Graphics2D g = (Graphics2D) p1;
		// The whole label area is filled with the background first, so the arrow or icon is drawn
		// over a cleared area.
		g.setColor(getBackground());
		g.fill(new Rectangle(0, 0, getWidth(), getHeight()));

		setOpaque(false);
		if (type != 3) {
			if (dimmed) {
				final Composite c = g.getComposite();
				// The arrow is drawn at 40% opacity, and the saved composite is restored
				// afterwards so later painting is not faded.
				g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .4f));
				drawArrow(g, 0, 0);
				g.setComposite(c);
			} else {
				drawArrow(g, 0, 0);
			}
		} else if (type == 3) {
			// Centres the icon: for example, a 100×15 label with an 8×8 icon gives offsets 50−4=46
			// across and 7−4=3 down.
			final int vpad = getWidth() / 2 - getIcon().getIconWidth() / 2;
			final int hpad = getHeight() / 2 - getIcon().getIconHeight() / 2;
			getIcon().paintIcon(this, g, vpad, hpad);
		}
		setOpaque(true);
	}

	/**
	 * Draws the up or down scroll arrow, centred in the label. 
	 * @param p1 - graphics
	 * @param x - x offset
	 * @param y - y offset
	 */
	private void drawArrow(final Graphics p1, final int x, final int y) {
		try {
			p1.setColor(getForeground());
			// w and h are the half width and half height; d starts the triangle half its height
			// above the middle, so it is centred vertically.
			final int w = getWidth() >> 1;
			final int h = getHeight() >> 1;
			final int _arrowSize = arrowSize;
			final int d = h - (_arrowSize >> 1);
			if (type == 1) {
				for (int i = 0; i < _arrowSize; i++) {
					final int y1 = d + i;
					// In the up arrow, row i spans l = 2(i+1)−1 from the centre, so rows widen
					// downward and the point is at the top; with width 100, height 10 and
					// arrowSize 4, rows y=3..6 get l of 1, 3, 5, 7 starting at x 50, 49, 48, 47.
					final int l = ((i + 1) << 1) - 1;
					final int x1 = w - (l >> 1) + x;
					final int y2 = y1 + y;
					p1.drawLine(x1, y2, x1 + l, y2);
				}
			} else if (type == 2) {
				for (int i = 0; i < _arrowSize; i++) {
					final int y1 = d + i;
					// The down arrow reverses the row widths (7, 5, 3, 1 for arrowSize 4), so the
					// point is at the bottom.
					final int l = ((_arrowSize - i) << 1) - 1;
					final int x1 = w - (l >> 1) + x;
					final int y2 = y1 + y;
					p1.drawLine(x1, y2, x1 + l, y2);
				}
			}
		} catch (final Throwable e) {
			CVS.util.ErrorReporter.report(e, getClass(), "SrollablePopupMenu - paint icons");
		}
	}

	public void mouseClicked(final MouseEvent p1) {
		// Only the checkbox label with a live section toggles the section; clicks on arrow labels
		// do nothing.
		if (type == 3 && section != null) {
			section.setChecked(!section.isChecked());
		}
	}

	public void mouseEntered(final MouseEvent p1) {
		hovered = true;
		repaint();
		// Hands this label to the shared timer, whose 100 ms ticks keep calling scroll for as long
		// as the pointer stays over the arrow.
		if (type == 2 || type == 1) {
			menu.scrollTimer.hoveredItem = this;
			menu.scrollTimer.start();
		}
	}

	public void mouseExited(final MouseEvent p1) {
		hovered = false;
		repaint();
		if (type == 2 || type == 1) {
			// Clearing and stopping the timer ends scrolling as soon as the pointer leaves.
			menu.scrollTimer.hoveredItem = null;
			menu.scrollTimer.stop();
		}
	}

	public void mousePressed(final MouseEvent p1) {
	}

	public void mouseReleased(final MouseEvent p1) {
	}
}
