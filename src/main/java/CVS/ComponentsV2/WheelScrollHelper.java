package CVS.ComponentsV2;

import CVS.IconLoader;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Iterator;
import java.util.Objects;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Shows a window of visibleCount items starting at offset, moved by the wheel and by the up, down
 * and toggle targets.
 */
class WheelScrollHelper implements MouseWheelListener {

	/** items listed in this popup menu */
	private Vector items;

	/** up target */
	ScrollTarget upArrow;

	/** down target */
	ScrollTarget downArrow;

	/** toggle button */
	ScrollTarget toggleButton;

	/** number of visible items */
	private int visibleCount;

	/** item offset */
	private int offset;

	/** is state toggled */
	private boolean showing = false;

	/** toggling possible? */
	private boolean scrollable = false;

	/** layout flag */
	private boolean laidOut = false;

	public WheelScrollHelper(ScrollingMenu menu, boolean canToggle, int visible)
	{
		Objects.requireNonNull(menu);

		this.visibleCount = visible;
		this.offset = 0;

		items = new Vector();
		
		// Kinds 1, 2 and 3 select up, down and toggle behaviour in ScrollTarget.
		upArrow = new ScrollTarget(1,this);
		downArrow = new ScrollTarget(2,this);
		toggleButton = new ScrollTarget(3,this);
		
		scrollable = canToggle;
		// When toggling is possible, items start hidden until the toggle target is clicked.
		// Otherwise they always show.
		if (canToggle)
		{
			showing = false;
		}
		else
		{
			showing = true;
		}
	}

	public void dispose() {
		if (upArrow != null)
			upArrow.detach();
		if (downArrow != null)
			downArrow.detach();
		if (toggleButton != null)
			toggleButton.detach();

		Component item = null;
		for (Iterator iter = items.iterator(); iter.hasNext();) {
			item = (Component) (iter.next());
			item.removeMouseWheelListener(this);
		}
		items.clear();
		// items is null from here on, so only layoutItems, which checks for null, may still be
		// called.
		items = null;
	}

	/**
	 * toggle scrolling on or off
	 */
	public void setShowing(boolean b)
	{
		// This is ignored when not scrollable, so showing stays true.
		if (scrollable)
		{
			showing = b;
			refresh();
		}
	}

	public boolean isShowing()
	{
		return showing;
	}
	
	/**
	 * add a new item
	 */
	public void addItem(Component item) {
		items.add(item);
	}

	/**
	 * scroll up target
	 */
	public void scrollUp() {
		if (offset > 0) {
			offset--;
			refresh();
		}
	}

	/**
	 * scroll down target
	 */
	public void scrollDown() {
		// offset stays within 0..items.size()-visibleCount. For example, 12 items with 8 visible
		// allow offsets 0 to 4.
		if (offset < items.size() - visibleCount) {
			offset++;
			refresh();
		}
	}

	/**
	 * sets the visible item count
	 */
	public void setVisibleCount(int count) {
		// offset is not adjusted here. A larger count can leave it above items.size()-count until
		// scrollUp lowers it.
		visibleCount = count;
		refresh();
	}

	public void refresh()
	{
		//item visibility
		for (int i=0;i<items.size();i++)
		{
			// With offset 2 and visibleCount 5, items 2 to 6 follow showing and all others are
			// hidden.
			if ((i >= offset) && (i <offset+visibleCount))
			{
				((Component)items.get(i)).setVisible(this.showing);
			}
			else
			{
				((Component)items.get(i)).setVisible(false);
			}
		}
		
		//arrow visibility
		if ((upArrow != null) && (downArrow != null))
		{
			// setActive(true) marks the end where scrolling stops. ScrollTarget then draws that
			// arrow faded and without hover highlight.
			if (this.offset<=0)
			{
				upArrow.setActive(true);
			}
			else
			{
				upArrow.setActive(false);
			}
	
			if (this.offset < items.size()-this.visibleCount)
			{
				downArrow.setActive(false);
			}
			else
			{
				downArrow.setActive(true);
			}
	
			// The arrows appear only when there are more items than fit and the items are showing.
			if ((this.visibleCount < items.size()) && (this.showing))
			{
				upArrow.setVisible(true);
				downArrow.setVisible(true);
			}
			else
			{
				upArrow.setVisible(false);
				downArrow.setVisible(false);
			}
		}
		
		//toggle visibility
		if (!scrollable)
		{
			toggleButton.setVisible(false);
		}
		else
		{
			if (this.showing)
			{
				toggleButton.setIcon(IconLoader.loadIcon("w"));
			}
			else
			{
				toggleButton.setIcon(IconLoader.loadIcon("m"));
			}
		}
		
	}
	
	/**
	 * layout items
	 */
	public void layoutItems() {
		// This runs once, because laidOut is never reset. Items added later keep their own sizes.
		if ((items == null) || (items.isEmpty()) || (laidOut)) {
			return;
		}	

		//compute new item size
		int w = 0;
		int h = 0;
		for (Iterator iter = items.iterator(); iter.hasNext();) {
			Component item = (Component) iter.next();
			if (item == null)
				continue;
			// Clearing the preferred size first makes getPreferredSize report the natural size,
			// not one set earlier.
			item.setPreferredSize(null);
			w = Math.max(w, item.getPreferredSize().width);
			h = Math.max(h, item.getPreferredSize().height);
		}
		//add some border
		w += 10;

		//relayout components
		Dimension size = new Dimension(w, h);

		// If the widest item is 140 px, every item gets 150 px by the tallest height.
		boolean pref = false;
		for (Iterator iter = items.iterator(); iter.hasNext();) {
			Component item = (Component) iter.next();
			pref = false;
			// Hidden menu items and items with an accelerator only get setSize.
			if (item instanceof JMenuItem && item.isVisible()) {
				//items with an accelerator only get their size set, not their preferred size
				pref = ((JMenuItem) item).getAccelerator() == null;
			} else if ((item instanceof JPopupMenu.Separator) && (visibleCount < items.size())) {
				//separators get the same preferred size as the menu items while the list is scrollable
				pref = true;
			}

			if (pref)
				item.setPreferredSize(size);
			else
				item.setSize(size);
		}

		laidOut = true;

	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseWheelListener#mouseWheelMoved(java.awt.event.MouseWheelEvent)
	 */
	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		// A negative rotation scrolls up. Each event moves exactly one item, whatever its amount.
		if (e.getWheelRotation() < 0) {
			scrollUp();
		} else {
			scrollDown();
		}
		// Consuming the event keeps it from reaching enclosing components.
		e.consume();
	}

	/**
	 * adapts the scroll targets to the size of the passed font
	 */
	public void updateForFont(Font font)
	{
		int iScrollerSize;
		if (font == null)
			return;
		
		// Fonts of 22 pt or more get 20 px bars and 7-row arrows. Smaller fonts get 10 px bars and
		// 4-row arrows. The toggle bar is 5 px taller.
		if (font.getSize() >= 22)
			iScrollerSize = 20;
		else
			iScrollerSize = 10;

		upArrow.setBarHeight(iScrollerSize);
		downArrow.setBarHeight(iScrollerSize);
		toggleButton.setBarHeight(iScrollerSize+5);
		
		upArrow.setLargeArrow(iScrollerSize==20);
		downArrow.setLargeArrow(iScrollerSize==20);
		toggleButton.setLargeArrow(iScrollerSize==20);
		
		// Runs after the bar heights are set. It does nothing once items are laid out.
		layoutItems();
		
	}
}
