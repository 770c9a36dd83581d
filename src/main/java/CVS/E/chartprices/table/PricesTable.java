/*
 * Sortable table over PricesTableModel that stretches its columns to the viewport while their
 * preferred widths fit, and scrolls horizontally otherwise. When the sort slot changes, onRecord
 * turns the first slot's column and order into a RowComparator on the model. The model then
 * re-sorts its rows.
 */
package CVS.E.chartprices.table;

import CVS.ComponentsV2.ColumnSlot;
import CVS.ComponentsV2.SortOrder3;
import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.listener.RecordListener;
import CVS.util.ErrorReporter;

import javax.swing.event.ChangeEvent;
import javax.swing.table.TableColumn;

public class PricesTable extends SortableTable implements RecordListener {
  private PricesTableModel model;
  private boolean updatingLayout;

  public PricesTable(PricesTableModel model) {
    super(model, model.getColumns());
    this.model = model;

    try {
      this.setRowSelectionAllowed(true);
      this.setAutoResizeMode(AUTO_RESIZE_LAST_COLUMN);
      this.addListener((RecordListener) this);
      this.setTableHeader(new PricesTableHeader(this, model.getFilters()));

    } catch (Throwable e) {
      ErrorReporter.report(e, this.getClass(), "Create table");
    }

  }

  @Override
  public void dispose() {
    if (isDisposed()) return;
    super.dispose();
    this.model.clear();
  }

  @Override
  public boolean getScrollableTracksViewportWidth() {
    return fitsViewport();
  }

  /**
   * Subsequent-column resizing applies only during a layout in which the table fits; afterwards
   * the mode is set back to off. The updatingLayout flag lets columnMarginChanged tell layout
   * changes from user drags.
   */
  @Override
  public void doLayout() {
    if (fitsViewport()) {
      this.autoResizeMode = AUTO_RESIZE_SUBSEQUENT_COLUMNS;
    }

    updatingLayout = true;
    super.doLayout();
    updatingLayout = false;

    autoResizeMode = AUTO_RESIZE_OFF;
  }

  @Override
  public void columnMarginChanged(ChangeEvent e) {
    if (isEditing()) {
      removeEditor();
    }

    // Only a user drag, with resizing off and no layout in progress, stores the dragged width as
    // the preferred width, so the next layout keeps it.
    TableColumn resizingColumn = getTableHeader().getResizingColumn();
    if (resizingColumn != null && autoResizeMode == AUTO_RESIZE_OFF && !updatingLayout) {
      resizingColumn.setPreferredWidth(resizingColumn.getWidth());
    }

    resizeAndRepaint();
  }

  /**
   * Compares the table's preferred width with its parent's width, so the table must already have a
   * parent.
   */
  protected boolean fitsViewport() {
    return this.getPreferredSize().width < getParent().getWidth();
  }

  @Override
  public void setValueAt(Object aValue, int row, int column) {
    super.setValueAt(aValue, row, column);
  }


  @Override
  public void onRecord(SortableTable table) {
    String column = table.getSlotColumn(ColumnSlot.FIRST);
    SortOrder3 order = table.getSlotOrder(ColumnSlot.FIRST);

    // A missing column or an UNSORTED order removes the comparator, and the rows return to their
    // filtered order.
    if (column == null) {
      this.model.setComparator(null);
    } else if (order.equals(SortOrder3.UNSORTED)) {
      this.model.setComparator(null);
    } else {
      RowComparator comparator = new RowComparator(column, order);
      this.model.setComparator(comparator);
    }

  }

}
