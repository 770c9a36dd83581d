/*
 * Swing table that shows RFQs from an RfqTableModel and also answers CellGrid queries for the
 * price-cell renderer. It shares one ContractRenderer across all cells, wrapping whichever
 * renderer the base class picks, and it blocks header sorting on the price columns.
 * handleCellClick sends left clicks to a single-click selection handler or, for a double click in
 * the Contract column, to the market maker. Row height follows the font height plus the vertical
 * insets from the sizing module's table settings. dispose detaches the mouse listener and drops
 * the handlers once; later calls do nothing.
 */
package CVS.rfq;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.model.TableSettings;
import CVS.contract.Contract;
import CVS.rfq2.RfqMarketMaker;
import CVS.quotes.Rfq;
import CVS.text.CellGrid;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.MouseEvent;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

class RfqTable extends SortableTable implements CellGrid {
  private SpreadOrder clickListener;

  private ContractRenderer renderer;
  private RfqModule sizing;

  private RfqMarketMaker doubleClickHandler;
  private RowSelection singleClickHandler;
  RfqTableModel model;

  private boolean disposed44;

  public RfqTable(RfqTableModel model, RfqMarketMaker doubleClickHandler, RowSelection singleClickHandler, RfqModule sizing) {
    super(model, model.getColumnModel());
    this.doubleClickHandler = doubleClickHandler;
    this.model = model;
    this.singleClickHandler = singleClickHandler;
    this.sizing = sizing;
    Font defaultFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    setFont(defaultFont);
    this.getTableHeader().setFont(defaultFont);
    setCustomRenderer(true);
    setSlotCount(3);
    setSelectionBackground(ThemeColors.SELECTION_BG);
    setSelectionForeground(ThemeColors.TEXT_COLOR);
    // The table passes itself as both owner and CellGrid, so the renderer asks this table which
    // cells hold prices.
    renderer = new ContractRenderer(this, this);
    clickListener = new SpreadOrder(this);
    addMouseListener(clickListener);
  }

  @Override
  public boolean isCellEditable(int row, int col) {
    return false;
  }

  @Override
  public void dispose() {
    // The guard makes dispose run once. The model and renderer are kept, so isOccupied, getCell
    // and getChar still answer afterwards.
    if (disposed44) return;
    disposed44 = true;
    removeMouseListener(clickListener);
    clickListener = null;
    singleClickHandler = null;
    doubleClickHandler = null;
    sizing = null;
  }

  /**
   * Takes the columns, colours, font and sort order of the given settings.
   */
  public void setColumnModel(TableSettings settings) {
    applySettings(settings);
  }

  /**
   * Writes the table's current columns, colours, font and sort order back into the settings it
   * was shown with.
   */
  public void removeColumnModel(TableSettings settings) {
    saveSettings(settings);
  }

  @Override
  public boolean isDisposed() {
    return disposed44;
  }

  @Override
  protected void handleHeaderClick(MouseEvent event) {
    // Starts empty so that non-left clicks match no price column and fall through to the base
    // handling.
    String columnName = "";
    if (event.getButton() == MouseEvent.BUTTON1) {
      int columnIndex = columnModel.getColumnIndexAtX(event.getX());
      columnName = getColumnIdentifier(columnIndex);
    }
    // Price columns are not sortable
    if (columnName.equals("Ask") || columnName.equals("Bid") || columnName.equals("Close") || columnName.equals("Open") || columnName.equals("High") || columnName.equals("Low")) {
    } else {
      // Only reached for columns outside the six price columns; header clicks on those columns are
      // ignored.
      super.handleHeaderClick(event);
    }
  }

  void handleCellClick(java.awt.event.MouseEvent e) {
    try {
      int y = e.getY();
      // The row comes from y and the row height, truncated: y = 45 with rows 20 px high gives row
      // 2. The index is then used on the model's list directly.
      int row = (int) ((double) y / (double) getRowHeight());
      int x = e.getX();
      int columnIndex = getColumnModel().getColumnIndexAtX(x);
      if (e.getButton() == MouseEvent.BUTTON1) {

        // getQuotes() is null before setQuotes or after the model is disposed, and any exception
        // here ends up in the catch below.
        Rfq rfq = ((RfqTableModel) getModel()).getQuotes().get(row);
        if (rfq != null) {
          String columnIdentifier = getColumnIdentifier(columnIndex);
          boolean isFirstColumm = "Contract".equals(columnIdentifier);
          boolean isDoubleClick = e.getClickCount() == 2;

          // A single click selects the row. A double click triggers a quote only on the Contract
          // column and does nothing on other columns.
          if (!isDoubleClick) singleClickHandler.setSelected(rfq);
          else if (isFirstColumm && isDoubleClick) doubleClickHandler.triggerQuote(rfq);
        }
        // Left clicks are consumed even when no RFQ is found at that row.
        e.consume();
      }
    } catch (Throwable t) {
      CVS.util.ErrorReporter.report(t, getClass(), "RFQ: table cell clicked");
    }
  }

  public RowSelection getSingleClickHandler() {
    return singleClickHandler;
  }

  @Override
  public void setFontSize(int fontSize) {
    super.setFontSize(fontSize);
    // Row height is recomputed from the new font's metrics, and the overridden setRowHeight then
    // adds the padding.
    FontMetrics fm = getFontMetrics(getFont());
    int h = fm.getHeight();
    setRowHeight(h);
  }

  @Override
  public void setRowHeight(int rowHeight) {
    // Padding is the sizing module's vertical insets when available, e.g. a 15 px font height plus
    // 4 px insets gives 19. It is 0 while sizing or its settings are null, which includes after
    // dispose.
    int padding = 0;
    if (sizing != null) if (sizing.getTableSettings() != null) padding = sizing.getTableSettings().getVerticalInsets();
    super.setRowHeight(rowHeight + padding);
  }

  @Override
  public TableCellRenderer getCellRenderer(int rowIndex, int vColIndex) {
    // The shared renderer keeps only the last delegate set, so each lookup rewires it just before
    // that cell is painted.
    TableCellRenderer cellRenderer = super.getCellRenderer(rowIndex, vColIndex);
    renderer.setDelegate(cellRenderer);
    return renderer;
  }

  @Override
  public boolean isOccupied(int row, int column) {
    if (model == null) return false;
    RfqColumnModel columnModel = model.getColumnModel();
    if (columnModel == null) return false;
    // Check position
    if (row < 0 || column < 0 || row >= model.getRowCount() || column >= columnModel.getColumnCount()) return false;
    boolean occupied = false;
    try {
      TableColumn tc = columnModel.getColumn(column);
      String colID = tc == null ? null : (String) tc.getIdentifier();
      // The non-price columns are excluded by identifier. Any other column counts as occupied when
      // its value prints as non-empty text.
      if (colID == null || colID.equals("Contract") || colID.equals("Side") || colID.equals("Type") || colID.equals("Qty") || colID.equals("Date") || colID.equals("Time")) return false;
      Object value = model.getValueAt(row, column);
      if (value != null) occupied = !value.toString().isEmpty();
    } catch (Throwable t) {
      CVS.util.ErrorReporter.report(t, getClass(), "Data set table - Is price renderer enabled for cell");
      // A failure while reading the cell is reported and treated as not occupied.
      occupied = false;
    }
    return occupied;
  }

  @Override
  public Contract getCell(int row, int column) {
    // Returns the row's contract whatever the column.
    Contract result = null;
    if (model != null) {
      Rfq rfq = model.getQuote(row);
      if (rfq != null) result = rfq.getContract();
    }
    return result;
  }

  @Override
  public char getChar(int row, int column) {
    // A space is the fallback when the model, the row's RFQ or its contract is missing.
    char result = ' ';
    if (model == null) return result;
    Rfq rfq = model.getQuote(row);
    if (rfq != null) {
      Contract contract = rfq.getContract();
      if (contract != null) result = contract.getPriceSymbol();
    }
    return result;
  }

  public Rfq getSelectedQuote() {
    int i = getSelectedRow();
    // The selected view row is passed to the model as a model row.
    if (i < 0) return null;
    return model.getQuote(i);
  }
}
