/*
 * Table model that gathers headlines from a list of news sources into one sorted list and shows
 * them as rows, plus one trailing empty row. rebuildRows collects each source's items under that
 * source's lock, drops duplicates and sorts with the comparator. refresh then fires a table data
 * change and a rows-inserted call to the registered RowsListeners. Rows map to list positions
 * through toRowIndex, which reverses the order unless descending is set, so by default the item
 * that sorts last is shown first. insertItem places one item in the sorted list and tries to keep
 * the selection on the same item.
 */
package CVS.news.ui;

import CVS.ComponentsV2.model.BaseTableModel;
import CVS.Language;
import CVS.ProductConfig;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.quotes.AbstractDataset;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;
import CVS.util.Sorter;
import CVS.util.TextUtils;
import CVS.util.ThreadSupport;

import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;

import javax.swing.JTable;

class HeadlinesTableModel extends BaseTableModel {
    /**
     * Row index of the current selection, -1 for none; set by setSortRow and adjusted by
     * insertItem.
     */
    int sortRow = -1;

    protected JTable table;
    protected NewsGroups source;
    protected ObjectList items;//sources
    protected ObjectList sortedItems;//headlines of all sources, sorted
    protected ObjectList rowListeners;
    /**
     * Used by rebuildRows and insertItem; a subclass may replace it in its constructor.
     */
    protected ObjectComparator comparator;
    private boolean descending;
    boolean hidden;

    public HeadlinesTableModel(NewsGroups source, JTable table) {
        this.table = table;
        this.source = source;
        this.items = new ObjectList();
        this.sortedItems = new ObjectList();
        this.rowListeners = new ObjectList();
        this.comparator = new ArticleTimestampComparator();
        this.descending = false;

        // Called from the constructor, so an overriding buildColumns runs before subclass fields
        // are set.
        buildColumns();
    }

    public void dispose() {
        rowListeners.release();
        sortedItems.release();
        items.release();

        table = null;
        source = null;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Object response = null;
        AbstractDataset item = getItemAt(rowIndex);
        if (item != null) {
            String column = getColumnName(columnIndex);
            // Columns are matched by their localized names from Messages, so these must equal the
            // names buildColumns added; any other column yields null.
            if (column.equals(Messages.getMessage("News", "Headline"))) {
                response = TextUtils.unescapeHtml(item.getTitle());
            } else if (column.equals(Messages.getMessage("News", "Timestamp"))) {
                String dt = "";
                // Only for Japanese is the timestamp built from the descriptor's millis in the
                // full date-time style of that language's locale; other languages show
                // item.getName().
                if (ProductConfig.getLanguage() == Language.LANGUAGE_JP) {
                    dt = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, ProductConfig.getLanguage().getLocale()).format(new Date(item.getDescriptor().getMillis()));
                }
                response = ProductConfig.getLanguage() == Language.LANGUAGE_JP ? dt : item.getName();
            }
        }

        return response;
    }

    protected void buildColumns() {
        addColumn(Messages.getMessage("News", "Headline"));
        addColumn(Messages.getMessage("News", "Timestamp"));
    }

    @Override
    public int getRowCount() {
        if (sortedItems == null) return 0;

        // one extra empty row at the end
        return sortedItems.size() + 1;
    }

    int toRowIndex(int itemIndex) {
        if (itemIndex <= -1)
            return -1;

        // The mapping is its own inverse. With 5 items and descending false, row 0 gives index 4
        // and row 4 gives index 0; with descending true, row 2 is index 2.
        if (!descending)
            return sortedItems.size() - itemIndex - 1;

        return itemIndex;
    }

    public boolean isDescending() {
        return descending;
    }

    protected void refresh() {
        rebuildRows();
        fireTableDataChanged();
        // Reports rows 0 through getRowCount() - 1, which includes the trailing empty row.
        fireRowsInserted(0, getRowCount() - 1);
    }

    public AbstractDataset getItemAt(int rowIndex) {
        //compute proper position in the sorted collection
        int position = toRowIndex(rowIndex);

        return (AbstractDataset) sortedItems.get(position);
    }

    public void toggleSort() {
        descending = !descending;
        refresh();
    }

    protected void rebuildRows() {
        sortedItems.removeRange(0, sortedItems.size());

        for (int i = 0; i < items.size(); i++) {
            // Every entry in items must be a NewsGroup2, as it is cast here.
            NewsGroup2 s = (NewsGroup2) items.get(i);

            // the category model skips search sources
            if (this instanceof CategoryTableModel && s.getType() == NewsGroup.Search) {
                continue;
            }

            // The source's lock is held while iterating, so the walk sees one consistent set of
            // items from threads that use the same lock.
            synchronized (s.getLock()) {
                Iterator iterator = s.itemIterator();
                while (iterator.hasNext()) {
                    AbstractDataset item = (AbstractDataset) iterator.next();
                    // add each item only once
                    if (sortedItems.indexOf(item) < 0) {
                        sortedItems.add(item);
                    }
                }
            }
        }
        Sorter.sort(sortedItems, comparator);
    }

    public void insertItem(AbstractDataset item) {
        int position = -1;
        int oldPosition = -1;
        // toRowIndex also turns a row back into a list index, so selectedRow holds the selected
        // item's list position.
        int selectedRow = toRowIndex(sortRow);
        int selectedItem = selectedRow;

        // if the row already exists somewhere, remove it before inserting.
        oldPosition = sortedItems.indexOfEqual(item);
        if (oldPosition >= 0) {
            sortedItems.removeRange(oldPosition, 1);
            if (selectedItem > oldPosition)
                selectedItem--;
        }

        // find newItem's row
        position = sortedItems.size();
        // Scans from the end and stops at the first item not greater than the new one, so the new
        // item goes after its equals. Example: with [A, B, C] and a new D later than C, compare(C,
        // D) is not positive at once, so D lands at position 3, which is row 0 in the default
        // order.
        for (int i = sortedItems.size() - 1; i >= 0; i--) {
            AbstractDataset item2 = (AbstractDataset) sortedItems.get(i);
            int c = comparator.compare(item2, item);
            if (c <= 0)
                break;
            position--;
        }

        sortedItems.insert(item, position);

        if (position <= selectedItem) {
            selectedItem++;
        }

        // the selected item itself was moved
        if (oldPosition == selectedRow) {
            selectedItem = position;
        }

        // keep the selection, unless we were on the first item anyway.
        if (sortRow != -1 && sortRow != 0) {
            sortRow = toRowIndex(selectedItem);
        }

        // Listeners are told later through ThreadSupport.invokeLater, and they get list positions,
        // not row indexes.
        ThreadSupport.invokeLater(new RowInsertNotifier(this, position, oldPosition));
    }

    /**
     * Takes the headline out of the shown rows until the next rebuild from the sources.
     */
    public void removeItem(AbstractDataset item) {
        // An item not in the list is ignored; only a data change is fired, with no rows-inserted
        // call.
        int position = sortedItems.indexOfEqual(item);
        if (position < 0) {
            return;
        }
        sortedItems.removeRange(position, 1);
        fireTableDataChanged();
    }

    public void updateItem(AbstractDataset item) {
        // An update is an insert, because insertItem first removes the equal old entry.
        insertItem(item);
    }

    public void setSortRow(int sortRow) {
        this.sortRow = sortRow;
    }

    public void addSource(NewsItem source) {
        items.add(source);
        refresh();
    }

    public ObjectList getSources() {
        return items;
    }

    public void setSources(ObjectList sources) {
        items = sources.copyRange(0, sources.size());
        refresh();
    }

    public void addRowListener(RowsListener listener) {
        rowListeners.add(listener);
    }

    public void removeRowListener(RowsListener listener) {
        rowListeners.removeIdentity(listener);
    }

    protected void fireRowsInserted(int firstRow, int lastRow) {
        for (int i = 0; i < rowListeners.size(); i++) {
            RowsListener listener = (RowsListener) rowListeners.get(i);
            // Each listener runs in its own try, so a failing one is reported with the row range
            // and the rest are still called.
            try {
                listener.rowsInserted(firstRow, lastRow);
            } catch (Exception ex) {
                ErrorReporter.report(ex, this.getClass(), "Modules/News/HeadlinesTableModel - rowsInserted: first row: " + firstRow + " last row: " + lastRow);
            }
        }
    }

    boolean isNotHidden() {
        return !hidden;
    }
}
