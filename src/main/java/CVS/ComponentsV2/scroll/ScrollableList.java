/*
 * Vertical list of caller-supplied components inside a scroll pane with hidden scroll bars,
 * scrolled by an up button above and a down button below. populate copies the items under a lock
 * and calls rebuild. rebuild moves itself to the event thread if needed, lays the items into a
 * one-column grid and refreshes the buttons. The hidden vertical scroll bar still holds the
 * position. Its change listener disables each button at its end, and that disabling also stops a
 * held button's repeat.
 */
package CVS.ComponentsV2.scroll;

import CVS.ComponentsV2.ComponentPanel;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class ScrollableList extends ComponentPanel {

	private ScrollUpButton upButton;
	private ScrollDownButton downButton;
	private JScrollPane scrollPane;
	private ComponentPanel itemsPane;

	private PreviousOrdersContingency mouseHandler;
	private ComponentsContingency scrollListener;
	private ScrollbarChangeListener scrollbarListener;

	/**
	 * Current items, guarded by synchronizing on the list itself in populate and buildItems.
	 */
	private ObjectList items;

	public ScrollableList() {
		super();

		items = new ObjectList();

		//	Buttons
		upButton = new ScrollUpButton();
		downButton = new ScrollDownButton();

		// Items
		itemsPane = new ComponentPanel();

		// Both scroll bars stay hidden. The vertical one's model still tracks the position that
		// scrollBy and the button checks use.
		scrollPane = new JScrollPane(itemsPane, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		// One unit is 20 pixels, so scrollBy(1) moves the view 20 pixels.
		scrollPane.getVerticalScrollBar().setUnitIncrement(20);

		buildLayout();

		scrollListener = new ComponentsContingency(this);
		upButton.addScrollListener(scrollListener);
		downButton.addScrollListener(scrollListener);

		scrollbarListener = new ScrollbarChangeListener(this);
		scrollPane.getVerticalScrollBar().getModel().addChangeListener(scrollbarListener);

		//	Mouse and mouse wheel handling on the items pane
		mouseHandler = new PreviousOrdersContingency(this);
		itemsPane.addMouseListener(mouseHandler);
		itemsPane.addMouseWheelListener(mouseHandler);
	}

	@Override
	public void dispose() {
		if(canClose()) return;

		// Listeners are detached before the child panels and buttons are disposed.
		itemsPane.removeMouseListener(mouseHandler);
		itemsPane.removeMouseWheelListener(mouseHandler);

		scrollPane.getVerticalScrollBar().getModel().removeChangeListener(scrollbarListener);

		upButton.removeScrollListener(scrollListener);
		downButton.removeScrollListener(scrollListener);

		itemsPane.dispose();
		upButton.dispose();
		downButton.dispose();

		// Release the item list
		items.release();

		super.dispose();
	}

	private void buildLayout() {
		try {
			setLayout(new BorderLayout());

			add(upButton, BorderLayout.NORTH);
			add(downButton, BorderLayout.SOUTH);
			add(scrollPane, BorderLayout.CENTER);
		}
		catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "List - scrollable list - build");
		}
	}

	private void buildItems() {
		try {
			// Clearing first drops the previous grid. Adding each item to the new grid also moves
			// it out of the old one.
			itemsPane.removeAll();

			ComponentPanel items = new ComponentPanel();
			items.setOpaque(false);
			// One column with one row per item. An empty list gives GridLayout(0, 1), which is
			// allowed because the column count is non-zero.
			items.setLayout(new GridLayout(this.items.size(), 1));

			int listHeight = 0;
			int listWidth = 0;
			synchronized(this.items) {
				for(int i = 0; i < this.items.size(); i++) {
					Component comp = (Component) this.items.get(i);
					Dimension dim = comp.getPreferredSize();

					// Preferred heights are summed; for example, items of 20, 30 and 25 give 75,
					// which becomes the items pane height.
					listHeight += dim.height;

					listWidth = Math.max(listWidth, dim.width);

					//	Add the item to the panel
					items.add(comp);
				}
			}

			itemsPane.setLayout(new BorderLayout());
			// NORTH keeps the grid at its preferred height instead of stretching it to fill the
			// pane.
			itemsPane.add(items, BorderLayout.NORTH);
			itemsPane.setHeight2(listHeight);
		}
		catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "List - scrollable list - build items pane");
		}
	}

	/**
	 * Rebuilds the items pane on the event thread and
	 * updates the scroll buttons afterwards.
	 */
	final void rebuild() {
		// Off the event thread, the call reposts itself through RebuildItemsTask and returns at
		// once, so the rebuild happens later.
		if(!ThreadSupport.isOnEventThread()) {
			RebuildItemsTask r = new RebuildItemsTask(this);
			ThreadSupport.invokeLater(r);
			return;
		}

		try {
			buildItems();
			revalidate();
		}
		catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "List - scrollable list - rebuild items pane");
		}
		// Runs even if building failed, so the buttons still reflect the current scroll position.
		updateButtons();
	}

	final void updateButtons() {
		//	If we are at the beginning, it makes no sense to scroll up
		upButton.setEnabled(!isScrolledToTop());

		//	If we are at the end, it makes no sense to scroll down
		downButton.setEnabled(!isScrolledToBottom());
	}

	@Override
	protected void onRightClick() {
		super.onRightClick();

		//	Expand the items pane to our full width.
		itemsPane.setWidth2(getWidth());
	}

	public void populate(ObjectListView v) {
		try {
			//	Copy the given items into our own list
			synchronized(items) {
				items.clear();
				items.addAll(v);
			}

			//	Rebuild the actual item list on the GUI
			rebuild();
		}
		catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "List - scrollable list - populate");
		}
	}

	public ObjectListView getContents() {
		return items.getView();
	}

	/**
	 * @param delta Number of unit increments to scroll by.
	 */
	void scrollBy(int delta) {
		try {
			JScrollBar vbar = scrollPane.getVerticalScrollBar();

			int val = vbar.getValue();
			// Example: value 40, delta -1 and unit 20 give 20. The scroll bar model keeps the
			// value within its range.
			val += delta * vbar.getUnitIncrement();

			vbar.setValue(val);
		}
		catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "QCCB - pad list - scroll");
		}
	}

	private boolean isScrolledToTop() {
		boolean r = false;
		try {
			JScrollBar scroll = scrollPane.getVerticalScrollBar();
			// Compares with 0 rather than the minimum. On an exception it returns false, which
			// leaves the up button enabled.
			r = (scroll.getValue() == 0);
		}
		catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "QCCB - pad list - scrolled to top");
		}
		return r;
	}

	private boolean isScrolledToBottom() {
		boolean r = false;
		try {
			JScrollBar scroll = scrollPane.getVerticalScrollBar();
			// Bottom means the value equals maximum minus extent, for example maximum 300, extent
			// 100 and value 200. When the content fits, both checks hold and both buttons are
			// disabled.
			r = (scroll.getValue() == (scroll.getMaximum() - scroll.getVisibleAmount()));
		}
		catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "QCCB - pad list - scrolled to bottom");
		}
		return r;
	}

	public void scrollToVisible(Component item) {
		try {
			if(item == null) return;
			
			JScrollBar scroll = scrollPane.getVerticalScrollBar();
			
			Rectangle bounds = item.getBounds();
			int mpos = bounds.y;
			int height = bounds.height;
			
			int min = scroll.getMinimum();

			int val = scroll.getValue();
			int amt = scroll.getVisibleAmount();
			
			// The item counts as visible only when it lies wholly inside the range val to val+amt.
			boolean visible = (mpos >= val) && (mpos + height) <= (val + amt);
			if(!visible) {
				//	Center the item if it is smaller than the visible area
				if(amt > height) {
					// Example: y 500, height 40 and amt 200 give 420, which puts the item 80
					// pixels below the top of a 200 pixel view. Items taller than the view keep
					// their top aligned.
					mpos = mpos - ((amt - height) >> 1);
				}

				// Only the lower bound is clamped here; the model handles the upper end in
				// setValue.
				if(mpos  < min) {
					mpos = min;
				}

				scroll.setValue(mpos);
			}
		}
		catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "QCCB - pad list - scroll to visible");
		}
	}

	@Override
	public void setBackground(Color clr) {
		super.setBackground(clr);

		// These null checks cover calls made before the constructor assigns the fields, such as a
		// call from a superclass constructor.
		if(downButton != null) {
			downButton.setBackground(clr);
		}

		if(upButton != null) {
			upButton.setBackground(clr);
		}

		if(itemsPane != null) {
			itemsPane.setBackground(clr);
		}
	}

	@Override
	public void setForeground(Color clr) {
		super.setForeground(clr);

		if(downButton != null) {
			downButton.setForeground(clr);
		}

		if(upButton != null) {
			upButton.setForeground(clr);
		}

		if(itemsPane != null) {
			itemsPane.setForeground(clr);
		}
	}

}
