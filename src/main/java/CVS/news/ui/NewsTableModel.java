package CVS.news.ui;

import CVS.ComponentsV2.model.BaseTableModel;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.quotes.AbstractDataset;
import CVS.util.Sorter;

import java.util.Iterator;
import java.util.Objects;

/**
 * Table model of the news headlines in the selected groups
 */
class NewsTableModel extends BaseTableModel {

	protected NewsGroupIndex groupIndex;
	protected ObjectList selectedGroups;
	protected ObjectList rows;
	protected HeadlineComparator sortOrder;
	final NewsSearchPanel2 controller;

	/**
	 * @param ctrl -
	 * @param model
	 */
	public NewsTableModel(final NewsSearchPanel2 ctrl, NewsGroupIndex model) {
		super();
		this.controller = Objects.requireNonNull(ctrl);
		this.groupIndex = model;
		selectedGroups = new ObjectList();
		rows = new ObjectList();
		// The comparator is created before refresh, which sorts with it.
		sortOrder = new HeadlineComparator();

		addColumns();
		// No group is selected yet, so this leaves rows empty and fires a data change.
		refresh();
	}

	/**
	 * Reset  selection/filter
	 */
	public void clearRows() {
		rows.release();
		selectedGroups.release();
	}

	/**
	 * @see TableModel#isCellEditable(int, int)
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	/**
	 * @see TableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		AbstractDataset ch = getArticle(rowIndex);
		if (ch == null) return null;

		// Columns are matched by localized name. The Timestamp column shows the article name.
		String col = getColumnName(columnIndex);
		if (col.equals(Messages.getMessage("News", "Headline")))
			return ch.getTitle();
		else if (col.equals(Messages.getMessage("News", "Timestamp")))
			return ch.getName();
		else return null;
	}

	/**
	 * Add the column header descriptors
	 */
	protected void addColumns() {
		addColumn(Messages.getMessage("News", "Headline"));
		addColumn(Messages.getMessage("News", "Timestamp"));
	}

	/**
	 * @see TableModel#getRowCount()
	 */
	@Override
	public int getRowCount() {
		// Returns 0 for calls made before the constructor assigns rows.
		if (rows == null) return 0;
		return rows.size();
	}

	/**
	 * Get the nth row
	 * @param index -
	 * @return AbstractDataset
	 */
	public AbstractDataset getArticle(int index) {
		// Rows are shown in reverse sorted order. With 5 rows, index 0 reads element 4 and index 4
		// reads element 0.
		int idx = rows.size() - index - 1;
		return (AbstractDataset) rows.get(idx);
	}

	/**
	 * Update local list from the table model
	 */
	protected void refresh() {
		rebuildRows();
		fireTableDataChanged();
	}

	/**
	 * Refresh the local list from the table model
	 */
	protected void rebuildRows() {
		rows.removeRange(0, rows.size());
		for (int i = 0; i < selectedGroups.size(); i++) {
			String group = (String) selectedGroups.get(i);
			Iterator j = groupIndex.getArticles(group);
			while (j.hasNext()) {
				AbstractDataset ch = (AbstractDataset) j.next();
				// An article listed in several selected groups appears only once.
				if (rows.indexOfEqual(ch) < 0) {
					rows.add(ch);
					sortOrder.setReadState(controller.newsGroups.getFlags());
				}
			}
		}
		// Sorted after all groups are merged, so mixed groups share one order.
		Sorter.sort(rows, sortOrder);
	}

	/**
	 * Add a category
	 * @param catName - category name
	 */
	public void addGroup(String catName) {
		selectedGroups.add(catName);
		refresh();
	}

}
