/*
 * Headlines table with three columns, category, headline and timestamp, backed by a
 * CategoryTableModel. It listens to its NewsGroups source for single items and for flag changes;
 * on a flag change it gives the source's flags to the model's HeadlineComparator and refreshes,
 * which re-sorts. The category and timestamp widths are loaded from and saved to the settings
 * store under "col width category" and "col width ts last headline". The headline column always
 * takes what is left of the parent's width. A click on the pin icon in the category column toggles
 * a headline's flag instead of opening an editor.
 */
package CVS.news.ui;

import CVS.collections.ObjectList;
import CVS.quotes.AbstractDataset;
import CVS.properties.PropertyContainer;

import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Headlines table with a categories column whose pin icon can be toggled.
 */
class HeadlinesTable2 extends HeadlinesTable implements ItemListener2 {
    private NewsGroups headlineSource;
    private HeadlineSourceListener sourceListener;

    public HeadlinesTable2(NewsContentPane contentPane, NewsGroups headlineSource, PrintSettings printSettings, HeaderColumnModel viewState) {
        super(contentPane, headlineSource, printSettings, viewState);

        this.headlineSource = headlineSource;
        // Registered as an ItemListener2 so that onItemsChanged fires; dispose removes both this
        // and sourceListener again.
        this.headlineSource.addGroupListener(this);

        sourceListener = new HeadlineSourceListener(this);
        headlineSource.addListener(sourceListener);

        applySettings();
    }

    /**
     * dispose of resources
     */
    @Override
    public void dispose() {
        // Both listeners are removed before the base class disposes, so the source stops calling
        // into this table.
        headlineSource.removeListener(sourceListener);

        headlineSource.removeGroupListener(this);

        super.dispose();
    }

    @Override
    protected HeadlinesTableModel createModel(NewsGroups source) {
        // The table casts getModel() to CategoryTableModel in several places, so this factory must
        // keep returning that type.
        return new CategoryTableModel(source, this);
    }

    private void setItems(Vector items) {
        ObjectList copyOfItems = new ObjectList();
        for (int i = 0; i < items.size(); i++) {
            NewsItem c = (NewsItem) items.get(i);
            copyOfItems.add(c);
        }
        super.setCriteria(copyOfItems);
        copyOfItems.release();
    }

// ----------------------------------------------------------------
// HeadlineSourceListener callbacks

    final void onItemAdded(AbstractDataset article) {
        addIfMatches(article);
    }

    final void onItemRemoved(AbstractDataset article) {
        removeIfMatches(article);
    }

// ----------------------------------------------------------------

    public void setHeaderHidden(boolean hidden) {
    }

    /**
     * syncHeadlineColumnWidth - apply the stored widths of the category and timestamp columns
     */
    @Override
    protected void syncHeadlineColumnWidth() {
        // Returns until all three columns exist, since columns 0 and 2 are read below.
        if (getColumnCount() <= 2) return;
        // setPreferredWidth triggers columnMarginChanged; this flag stops that callback from
        // writing the same widths back to the store.
        suppressWidthSave = true;
        PropertyContainer store = settings.getStore();
        // Both stored values must be Integers, as they are cast directly.
        int newCategoryWidth = ((Integer) store.getProperty("col width category").getValue()).intValue();
        int savedHeadlineWidth = ((Integer) store.getProperty("col width ts last headline").getValue()).intValue();

        getColumnModel().getColumn(0).setPreferredWidth(newCategoryWidth);
        getColumnModel().getColumn(2).setPreferredWidth(savedHeadlineWidth);

        suppressWidthSave = false;

        // Column 1 is not stored; updateLater derives it from the other two.
        updateLater();
    }

    /**
     * updateLater - the headline column takes the width left by the other columns
     */
    @Override
    public void updateLater() {
        // Any Throwable in here is caught and ignored, so a failed pass leaves the widths as they
        // were.
        try {
            if (getTableHeader().getColumnModel().getColumnCount() <= 2) return;

            int categoryWidth = getTableHeader().getColumnModel().getColumn(0).getPreferredWidth();
            int timestampWidth = getTableHeader().getColumnModel().getColumn(2).getPreferredWidth();
            if (getParent() == null || getParent().getWidth() == 0) {
                // not ready yet
                return;
            }
            // Example: a parent 800 wide with category 110 and timestamp 145 gives a headline
            // column of 545.
            int headlineWidth = getParent().getWidth() - timestampWidth - categoryWidth;
            getColumnModel().getColumn(1).setPreferredWidth(headlineWidth);
        } catch (Throwable e) {
        }
    }

    /**
     * Starts true, so width changes made before syncHeadlineColumnWidth first runs are not saved;
     * that method clears it at its end.
     */
    private boolean suppressWidthSave = true;

    @Override
    public void columnMarginChanged(ChangeEvent e) {
        // super runs first so that the widths read below are the ones just applied.
        super.columnMarginChanged(e);
        if (suppressWidthSave) return;

        // store the widths of the category and timestamp columns
        PropertyContainer store = settings.getStore();
        int categoryWidth = getTableHeader().getColumnModel().getColumn(0).getPreferredWidth();
        store.getProperty("col width category").setValue(Integer.valueOf(categoryWidth));
        int lastHeadlineWidth = getTableHeader().getColumnModel().getColumn(2).getPreferredWidth();

        store.getProperty("col width ts last headline").setValue(Integer.valueOf(lastHeadlineWidth));
    }

    @Override
    public void createDefaultColumnsFromModel() {
        if (getModel() != null) {
            // Remove any current columns
            TableColumnModel cm = getColumnModel();
            while (cm.getColumnCount() > 0) {
                cm.removeColumn(cm.getColumn(0));
            }

            // With no settings, the columns get fixed widths of 110 for category and 145 for
            // timestamp instead of stored values.
            if (settings != null) {
                PropertyContainer store = settings.getStore();
                int categoryWidth = ((Integer) store.getProperty("col width category").getValue()).intValue();

                // The model index given to each TableColumn ties it to a model column: 0
                // categories, 1 headline, 2 timestamp.
                TableColumn tc = new TableColumn(0, categoryWidth);
                addColumn(tc);
                TableColumn headline = new TableColumn(1);
                addColumn(headline);
                int lastHeadlineWidth = ((Integer) store.getProperty("col width ts last headline").getValue()).intValue();
                TableColumn tsheadline = new TableColumn(2, lastHeadlineWidth);
                addColumn(tsheadline);
            } else {
                TableColumn tc = new TableColumn(0, 110);
                addColumn(tc);
                TableColumn headline = new TableColumn(1);
                addColumn(headline);
                TableColumn tsheadline = new TableColumn(2, 145);
                addColumn(tsheadline);
            }
        }
    }

    public void applyStoredColumnWidths() {
        syncHeadlineColumnWidth();
    }

    @Override
    public boolean isLastHeadlineVisible() {
        return super.isLastHeadlineVisible();
    }

    @Override
    public void setHeaderHighlight(boolean highlight) {
        super.setHeaderHighlight(highlight);
    }

    @Override
    public boolean isCellEditable(int localRow, int column) {
        // Column 0 reports editable for every row, so clicks there reach editCellAt, which handles
        // the pin icon.
        if (column == 0) return true;
        return super.isCellEditable(localRow, column);
    }

    @Override
    public boolean editCellAt(int rowIndex, int columnIndex, EventObject e) {
        if (isCellEditable(rowIndex, columnIndex)) {
            if (e instanceof MouseEvent) {
                MouseEvent me = (MouseEvent) e;
                int x = me.getX();
                int pinned = PinnedCellRenderer.pinIconWidth();
                // The click's x is in table coordinates, so the test hits the first pinIconWidth
                // pixels of the leftmost column; with a 16-pixel icon, x 10 toggles and x 40 does
                // nothing.
                if (x < pinned) {
                    // we clicked on the pinned/unpinned icon
                    CategoryTableModel model = (CategoryTableModel) getModel();
                    AbstractDataset item = model.getItemAt(rowIndex);
                    if (item != null) {
                        boolean read = headlineSource.getFlag(item.getLabel());
                        // The flag lives in the source; the comparator then receives the source's
                        // flags so the refresh moves the row into the flagged or unflagged group.
                        headlineSource.setFlag(item.getLabel(), !read);
                        ((HeadlineComparator) model.comparator).setReadState(headlineSource.getFlags());
                    }
                    model.refresh();
                }
            }
        }
        // Returning false in every case means no cell editor is ever opened.
        return false;  // no cell editor is started
    }

    public void notifyHeadlineActioned(AbstractDataset hl) {
        if (hl == null) return;

        // If hl is not found by identity, row stays 0 and the first row is selected.
        int row = 0;
        // getRowCount includes the empty last row, whose headline can be null; the null check
        // skips it.
        for (int i = 0; i < getModel().getRowCount(); i++) {
            AbstractDataset d = getHeadline(i);
            if (d != null) {
                if (hl == d) {
                    row = i;
                    break;
                }
            }
        }
        setRowSelectionInterval(row, row);
        if (getAutoscrolls()) scrollRectToVisible(getCellRect(row, 0, false));
    }

    @Override
    public void onItemsChanged() {
        CategoryTableModel model = (CategoryTableModel) getModel();
        HeadlineComparator comparator = (HeadlineComparator) model.comparator;
        // Flags are read fresh from the source each time, then refresh rebuilds and re-sorts every
        // row.
        comparator.setReadState(headlineSource.getFlags());
        model.refresh();
    }
}
