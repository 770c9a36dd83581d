/*
 * A vertical column that owns a list of slice entries. Its layout is rebuilt by removing every
 * child and re-adding the entries, in descending value order when the model's label format asks
 * for that, followed by glue. refresh either updates the entries in place, when sorting is OFF, or
 * does a full rebuild. Both run only on the event thread. Hit tests and size measurements walk the
 * same list. destroy destroys each entry and releases the list, so no method may run afterwards.
 */
package CVS.chart.view;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.chart.SliceBarView;
import CVS.ComponentsV2.chart.ColorRule;
import CVS.ComponentsV2.chart.PieChart2;
import CVS.accountsummary.model.SortOrder2;
import CVS.collections.ObjectList;
import CVS.util.SwingUtils;
import CVS.util.Sorter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;

class SliceGroup extends ComponentPanel {

	private ObjectList items;
	private DescendingByValue sorter;
	private PieChart2 model;

	public SliceGroup(PieChart2 model, ObjectList items) {
		super();
		this.model = model;
		this.items = items;
		createSorter();
		initLayout();		
	}
	
	@Override
	public void destroy() {
		if (canClose())
			return;
		
		super.destroy();
		
		if (items != null) {
			// The entries are destroyed before the list itself is released.
			releaseItems();
			items.release();
			items = null;
		}
		sorter = null;
		model = null;
	}
	
	private void releaseItems() {
		if (items == null)
			return;
		
		Iterator i = items.iterator();
		while (i.hasNext()) {
			SliceBarView slice = (SliceBarView)i.next();
			slice.destroy();
		}
		
		items.clear();		
	}

	private void createSorter() {
		sorter = new DescendingByValue();
	}

	private void initLayout() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		rebuild(model.getLabelFormat());
	}
	
	public void rebuild(final SortOrder2 labelFormat) {
		if (!SwingUtils.isOnEventThread()) {
			SwingUtils.invokeLater(()->rebuild(labelFormat));
			return;
		}
		
		if (canClose())
			return;
		
		// Every child is removed first, so re-adding the entries never duplicates them.
		removeAll();
		collapse();
		//sort, if needed
		sortItems(labelFormat);
		//display all slices
		Iterator i = items.iterator();
		while (i.hasNext()) {
			SliceBarView slice = (SliceBarView)i.next();
			add(slice);
		}
		// The trailing glue keeps the entries packed at the top of the column.
		add(Box.createVerticalGlue());
		repaint();
	}
	
	private void collapse() {
		if (items == null || canClose())
			return;
		
		Iterator i = items.iterator();
		while (i.hasNext()) {
			SliceBarView slice = (SliceBarView)i.next();
			slice.refresh();
		}
	}
	
	public void refresh() {
		if (!SwingUtils.isOnEventThread()) {
			SwingUtils.invokeLater(this::refresh);
			return;
		}
		
		if (canClose())
			return;
		
		SortOrder2 labelFormat = model.getLabelFormat();
		// OFF only refreshes the entries without reordering them; every other format goes through
		// a full rebuild.
		if (labelFormat == SortOrder2.OFF)
			collapse();
		else
			rebuild(labelFormat);
	}
	
	private void sortItems(SortOrder2 order) {
		if (order == SortOrder2.DESCENDING)
			Sorter.sort(items, sorter);
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		
		if (items == null || canClose())
			return;
		
		Iterator i = items.iterator();
		while (i.hasNext()) {
			SliceBarView slice = (SliceBarView)i.next();
			slice.setFont(font);
		}
	}
	
	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		
		if (items == null || canClose())
			return;
		
		Iterator i = items.iterator();
		while (i.hasNext()) {
			SliceBarView slice = (SliceBarView)i.next();
			slice.setBackground(color);
		}
	}
	
	@Override
	public void setForeground(Color color) {
		super.setForeground(color);
		
		if (items == null || canClose())
			return;
		
		Iterator i = items.iterator();
		while (i.hasNext()) {
			SliceBarView slice = (SliceBarView)i.next();
			slice.setForeground(color);
		}
	}
	
	public boolean hasSelectableAt(Point point) {
		Iterator i = items.iterator();
		while (i.hasNext()) {
			SliceBarView next = (SliceBarView)i.next();
			// A hit also requires the slice to have a value, so empty entries cannot be hovered
			// into selection.
			if (next.getBounds().contains(point) && next.getSlice().hasValue())
				return true;
		}
		return false;
	}
	
	public ColorRule itemAt(Point point) {
		Iterator i = items.iterator();
		while (i.hasNext()) {
			SliceBarView next = (SliceBarView)i.next();
			// Returns the slice of the first entry whose bounds contain the point, whether or not
			// it has a value.
			if (next.getBounds().contains(point))
				return next.getSlice();
		}
		return null;
	}
	
	public boolean hasHighlighted() {
		Iterator i = items.iterator();
		while (i.hasNext()) {
			SliceBarView slice = (SliceBarView)i.next();
			if (slice.getSlice().isSelected())
				return true;
		}
		return false;
	}
	
	public int getPreferredHeight() {
		return computeHeight(getFont());
	}
	
	public int computeHeight(Font font) {
		if (items == null)
			return 0;
		
		// Despite its name, maxHeight is the sum of all entry heights: three entries of 18 give
		// 54. It is 0 after destroy.
		int maxHeight = 0;
		Iterator i = items.iterator();
		while (i.hasNext()) {
			SliceBarView item = (SliceBarView)i.next();
			maxHeight += item.heightFor(font);
		}
		return maxHeight;
	}

	public int getMaxItemSize() {
		if (items == null)
			return 0;

		// 25 is a floor on the result: widths 20 and 40 give 40, and a group of entries narrower
		// than 25, or no entries at all, gives 25.
		int maxSize = 25;
		Iterator i = items.iterator();
		while (i.hasNext()) {
			SliceBarView object = (SliceBarView)i.next();
			int iconSize = object.getPreferredWidth();
			if (maxSize < iconSize)
				maxSize = iconSize;
		}
		return maxSize;		
	}
	
	public void setWidth(int maxWidth) {
		Iterator i = items.iterator();
		while (i.hasNext()) {
			SliceBarView item = (SliceBarView)i.next();
			// Every entry gets the same gap so their value columns line up.
			item.setValueBorderGap(maxWidth);
		}
	}
	
}
