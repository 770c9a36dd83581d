/*
 * Lays out popup components in two equal-width columns, LEFT and RIGHT, above full-width rows at
 * the bottom. Components are sorted into three lists by the constraint given when they are added,
 * and each size or layout pass reads those lists. Preferred, minimum and maximum sizes are all the
 * same computed size. layoutContainer then splits the container's actual height evenly among the
 * rows.
 */
package CVS.ui.options;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

/** Arranges menu items for a strike row. */
public class StrikeRowLayout extends LifecycleObject implements LayoutManager2
	{
	/** Elements at the bottom. */
	private ObjectList bottomItems;

	/** Elements at the left. */
	private ObjectList leftItems;

	/** Elements at the right. */
	private ObjectList rightItems;

	/** Create strike row layout. */
	public StrikeRowLayout()
		{
		super();
		
		this.bottomItems = new ObjectList(0);
		this.leftItems = new ObjectList(0);
		this.rightItems = new ObjectList(0);
		}

	//---------------------------------------------------------------------------------------------
	// LayoutManager2 Implementation
	
	/** {@inheritDoc} */
	@Override
	public void addLayoutComponent(String name, Component comp) { /* Nothing to be done. */ }

	/** {@inheritDoc} */
	@Override
	public void removeLayoutComponent(Component comp)
		{
		// The side of a component is not recorded, so removal is tried on all three lists.
		this.leftItems.removeIdentity(comp);
		this.rightItems.removeIdentity(comp);
		this.bottomItems.removeIdentity(comp);
		}

	/** {@inheritDoc} */
	@Override
	public void addLayoutComponent(Component comp, Object constraints) 
		{
		// Only this form of add registers a component, since the name-only form does nothing; any
		// constraint other than LEFT or RIGHT, including null and BOTTOM, puts the component at
		// the bottom.
		if (constraints == Side.LEFT) this.leftItems.add(comp);
		else if (constraints == Side.RIGHT) this.rightItems.add(comp);
		else this.bottomItems.add(comp);
		}

	/** {@inheritDoc} */
	@Override
	public Dimension preferredLayoutSize(Container parent)
		{
		// Holding the AWT tree lock keeps the container's components from changing while sizes are
		// gathered.
		synchronized (parent.getTreeLock())
			{
			Insets insets = parent.getInsets();

			// If anything fails here the stack trace is printed and null is returned as the size.
			try
				{
				ObjectListView leftItems = this.leftItems.getView(); 
				ObjectListView rightItems = this.rightItems.getView();
				ObjectListView bottomItems = this.bottomItems.getView();
				int columnWidth = 0;
				int rowHeight = 0;
			
				// Check column width
				for (int i = 0; i < leftItems.size(); i++)
					{
					Component c = (Component)leftItems.get(i);
					Dimension pref = c.getPreferredSize();
					columnWidth = Math.max(columnWidth, pref.width);
					rowHeight = Math.max(rowHeight, pref.height);
					}
				for (int i = 0; i < rightItems.size(); i++)
					{
					Component c = (Component)rightItems.get(i);
					Dimension pref = c.getPreferredSize();
					columnWidth = Math.max(columnWidth, pref.width);
					rowHeight = Math.max(rowHeight, pref.height);
					}
				// Bottom items span both columns, so only half their width must fit in each
				// column.
				for (int i = 0; i < bottomItems.size(); i++)
					{
					Component c = (Component)bottomItems.get(i);
					Dimension pref = c.getPreferredSize();
					// Example: a bottom item 300 wide with a widest side item of 120 gives a
					// columnWidth of 150, so the layout is 300 wide plus insets.
					columnWidth = Math.max(columnWidth, pref.width / 2);
					rowHeight = Math.max(rowHeight, pref.height);
					}
				// Left and right items share rows, so 3 left, 2 right and 1 bottom item give 4
				// rows.
				int rowCount = Math.max(leftItems.size(), rightItems.size()) + bottomItems.size();
				
				// Calculate layout width
				return new Dimension(2 * columnWidth + insets.left + insets.right, rowCount * rowHeight + insets.top + insets.bottom);
				}
			catch (Throwable e) { e.printStackTrace(); return null; }
			}
		}

	/** {@inheritDoc} */
	@Override
	public Dimension minimumLayoutSize(Container parent) { return preferredLayoutSize(parent); }

	/** {@inheritDoc} */
	@Override
	public Dimension maximumLayoutSize(Container parent) { return preferredLayoutSize(parent); }

	/** {@inheritDoc} */
	@Override
	public float getLayoutAlignmentX(Container target) { return 0; }

	/** {@inheritDoc} */
	@Override
	public float getLayoutAlignmentY(Container target) { return 0; }

	/** {@inheritDoc} */
	@Override
	public void invalidateLayout(Container target) { /* Nothing to be done here. */ }

	/** {@inheritDoc} */
	@Override
	public void layoutContainer(Container parent)
		{
		synchronized (parent.getTreeLock())
			{
			Insets insets = parent.getInsets();
			Rectangle bounds = parent.getBounds();
			ObjectListView leftItems = this.leftItems.getView();
			ObjectListView rightItems = this.rightItems.getView();
			ObjectListView bottomItems = this.bottomItems.getView();
			int rowCount = Math.max(leftItems.size(), rightItems.size()) + bottomItems.size();
			
			// Calculate row height
			int rowHeight = 0;
			// Integer division drops leftover pixels, so 100 pixels over 3 rows gives 33 each with
			// 1 unused. The guard avoids dividing by zero when there are no items.
			if (rowCount > 0) rowHeight = (bounds.height - insets.top - insets.bottom) / rowCount;
			
			// Place left items
			int columnWidth = (bounds.width - insets.left - insets.right) / 2;
			int x = insets.left;
			int y = insets.top;
			for (int i = 0; i < leftItems.size(); i++)
				{
				Component c = (Component)leftItems.get(i);
				c.setBounds(x, y, columnWidth, rowHeight);
				
				y += rowHeight;
				}
			
			// Place right items
			x = bounds.width - insets.right - columnWidth;
			// The right column also starts at the top, so the i-th right item sits on the same row
			// as the i-th left item.
			y = insets.top;
			for (int i = 0; i < rightItems.size(); i++)
				{
				Component c = (Component)rightItems.get(i);
				c.setBounds(x, y, columnWidth, rowHeight);
				
				y += rowHeight;
				}
			
			// Place bottom items
			x = insets.left;
			// Bottom rows start below the longer of the two side columns.
			y = insets.top + Math.max(leftItems.size(), rightItems.size()) * rowHeight;
			// Bottom items take the full width inside the insets instead of one column.
			columnWidth = bounds.width - insets.right - insets.left;
			for (int i = 0; i < bottomItems.size(); i++)
				{
				Component c = (Component)bottomItems.get(i);
				c.setBounds(x, y, columnWidth, rowHeight);
				
				y += rowHeight;
				}
			}
		}
	}
