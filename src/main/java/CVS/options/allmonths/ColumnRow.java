/*
 * Models one column of option cells in the all-months grid. It builds a vertical stack of
 * OptionCell objects, fills each cell from the call or put contracts of its OptionRowData, and
 * paints them. Layout is kept in grid units (characters and lines) and converted to pixels in
 * updateBounds. Mouse handling passes press, click and hover state down to the cells, and a drag
 * selection records the first and last cell rows selected. The row data must be set through
 * addListener before buildCells or paint can show any values.
 */
package CVS.options.allmonths;

import CVS.quotes.QuoteModel;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Security;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class ColumnRow extends LifecycleObject
{
  private int gap = 12;

  /**
   * Position and size in grid units: x and width in character widths, y and height in lines.
   */
  private Rectangle layoutBounds;

  /**
   * Pixel bounds derived from layoutBounds by updateBounds; used for painting and for drag hit
   * tests.
   */
  private Rectangle viewBounds;

  private ColumnFontInfo scale;

  private ObjectList cells;

  private ObjectList selectedCells;

  /**
   * Position among the panel's columns. Its parity picks calls or puts, and it scales the default
   * x offset.
   */
  private int index;

  private int columnCount;

  private Security dataSource;

  private Contract selectedItem;

  private OptionRowData columnGroup;

  private QuoteModel metrics;

  private AllMonthsDataModel dataset;

  /**
   * True for odd indices. Odd columns read calls from the row data, even columns read puts.
   */
  private boolean oddRow;

  private ChartSettings settings;

  private boolean highlighted;

  private boolean pressed;

  private int pressX;

  private int dragX;

  private int pressY;

  private int dragY;

  /**
   * Sentinel values that stay in place until selectRange records the first and last selected cell
   * rows.
   */
  private int firstRow = -1;

  private int lastRow = Integer.MAX_VALUE;

  private ObjectList listeners;

  private StaleEntryReaper context;

  public ColumnRow(ChartSettings settings, ColumnFontInfo scale, int index,
    AllMonthsDataModel dataset, StaleEntryReaper context) {


    this.settings = settings;
    this.dataset = dataset;

    this.scale = scale;

    this.index = index;

    this.context = context;

    listeners = new ObjectList(1);

    if (index % 2 == 0) {

      oddRow = false;

    } else {

      oddRow = true;
    }

    viewBounds = new Rectangle();

    layoutBounds = new Rectangle(0, 0, 0, 0);

    cells = new ObjectList(1);

    selectedCells = new ObjectList(1);

    // Cells are built here before any row data is set, so they start without quotes; ColumnsPanel
    // rebuilds them after addListener.
    buildCells(dataset.getQuoteIds().size() + 1);
  }


  @Override
  public void release() {

    // Repeat calls return here, so a column held in both of ColumnsPanel's lists can be released
    // twice.
    if (isReleased2()) {

      return;
    }

    super.release();

    layoutBounds = null;
    viewBounds = null;

    for (int i = 0; i < cells.size(); i++) {

      ((OptionCell) cells.get(i)).dispose();

    }

    cells.release();
    cells = null;

    for (int i = 0; i < selectedCells.size(); i++) {

      ((OptionCell) selectedCells.get(i)).dispose();
    }

    selectedCells.release();
    selectedCells = null;

    scale = null;
    dataset = null;
    settings = null;

  }

  void updateBounds() {

    // Example: with a char width of 8 and a line height of 16, layout (36, 0, 12, 5) becomes
    // pixels (288, 0, 96, 80).
    viewBounds.setBounds(layoutBounds.x * scale.getCharWidth(), layoutBounds.y
      * scale.getLineHeight(), layoutBounds.width * scale.getCharWidth(),
      layoutBounds.height * scale.getLineHeight());

  }

  public void paint(Graphics g, Color highlightForeground,
    Color highlightBackground, Color contentForeground, Color gridColor, Color contentBackground,
    Color headerBackground, Color headerForeground, Color positiveColor,
    Color negativeColor, Color selectionColor) {

    int x = this.viewBounds.x;

    int y = this.viewBounds.y;

    int height = this.viewBounds.height;

    int width = this.viewBounds.width;

    // The right border of the column is drawn first, before the cells.
    g.setColor(ChartColors.borderColor);

    g.drawLine(x + width, y, x + width, y + height);


    for (int i = 0; i < cells.size(); i++) {

      OptionCell cell = (OptionCell) cells.get(i);


      if (cell == null) {


      } else if (columnGroup == null) {

      } else {
        ObjectListView list = null;

        // Odd columns show calls and even ones show puts, matching buildCells.
        if (oddRow) {

          list = columnGroup.getCalls();

        } else {

          list = columnGroup.getPuts();
        }

        // The quote id at the cell's position is matched against each contract's timestamp to find
        // the cell's contract.
        Long id = (Long) dataset.getQuoteIds().get(i);

        if (null == id) {

        } else {

          for (int k = 0; k < list.size(); k++) {

            Contract item = (Contract) list.get(k);

            ContractDetails contract = (ContractDetails) item;

            if (Double.compare(contract.getTimestamp(), id.doubleValue()) == 0)
            {

              QuoteModel quote = dataset.getQuote(item);

              if (quote == null) {

                continue;
              }

              // Uses "ls" while the quote is trading, otherwise "st", and falls back to "ps" when
              // the chosen value is NaN.
              double value = (quote.isTrading()) ? quote.getValueFor("ls") : quote
                .getValueFor("st");

              if (Double.isNaN(value)) {

                value = quote.getValueFor("ps");
              }

              {
                cell.updateValue(oddRow, id, value);

                // These keys are distinct, so a cell gets at most one extra text for the current
                // quote key.
                if (dataset.getQuoteKey().equals("Volatility")) {

                  cell.setVolatilityText(columnGroup.getCalcName());
                }

                if (dataset.getQuoteKey().equals("DL")) {

                  cell.setDlText(columnGroup.getCalcTitle());
                }

                if (dataset.getQuoteKey().equals("GM")) {

                  cell.setGmText(columnGroup.getCalcDescription());
                }

                if (dataset.getQuoteKey().equals("TH")) {

                  cell.setThText(columnGroup.getCalcUnit());
                }

                if (dataset.getQuoteKey().equals("VG")) {

                  cell.setVgText(columnGroup.getCalcFormat());
                }

                if (dataset.getQuoteKey().equals("RH")) {

                  cell.setRhText(columnGroup.getCalcTooltip());
                }
              }
            }

            // fall through and paint value later if not match
          }
        }

        // Cells are painted even when no contract matched. paintCell takes content background
        // before grid color, the reverse of this method's parameter order.
        cell.paintCell(g, highlightForeground, highlightBackground,
          contentForeground, contentBackground, gridColor, headerBackground,
          headerForeground, positiveColor, negativeColor, selectionColor);

      }
    }
  }

  public Rectangle getLayoutBounds() {

    return layoutBounds;

  }

  public void setLayoutBounds(Rectangle bounds) {

    layoutBounds = bounds;

  }

  public Rectangle getViewBounds() {

    return viewBounds;
  }

  /**
   * Replaces the cell list with a fresh stack of cells laid out top to bottom, one line each, and
   * fills them from the row data when it is set. It then recomputes both bounds.
   */
  public void buildCells(int rows) {

    columnCount = rows;

    cells.clear();

    int cellWidth = 0;

    int cellHeight = 0;

    int cellX = 0;

    int cellY = 0;

    int numCells = rows;

    for (int cellID = 0; cellID < numCells; cellID++) {

      OptionCell cell = new OptionCell(settings, scale, cellID, index,
        dataset, context);

      Rectangle bounds = cell.getGridBounds();

      bounds.x = cellX;

      bounds.y = cellY;

      // Integer division: a column width of 100 px with 8 px characters gives 12 units, so the
      // column is drawn 96 px wide.
      bounds.width = ((Integer) settings.getProperty("Column width")).intValue()
        / scale.getCharWidth();

      bounds.height = 1;



      // next row down

      cellY += bounds.height;

      cell.setGridBounds(bounds);

      // Every cell has the same width, so the last cell's values stand for the whole column.
      cellHeight = cellY;
      // last cell sets all
      cellWidth = cell.getGridBounds().width;


      if (columnGroup == null) {
        // no data yet
      } else {

        ObjectListView list = null;

        // populate newly created cell

        if (oddRow) {

          list = columnGroup.getCalls();

        } else {

          list = columnGroup.getPuts();
        }

        Long id = (Long) dataset.getQuoteIds().get(cellID);

        if (null == id) {

          // there are no listings for id
          cell.setQuote((QuoteModel) null);

        } else {

          // Set on the first matching contract. Until then, each non-matching contract resets the
          // cell's quote to null.
          boolean updated = false;

          for (int k = 0; k < list.size(); k++) {

            Contract item = (Contract) list.get(k);

            ContractDetails contract = (ContractDetails) item;

            if (Double.compare(contract.getTimestamp(), id.doubleValue()) == 0)
            {
              QuoteModel quote = dataset.getQuote(item);

              cell.setQuote(quote);

              updated = true;


              // A matched contract with no quote leaves the cell's quote null and skips the value
              // update.
              if (quote == null)
              {
                continue;
              }


              double value = (quote.isTrading()) ? quote.getValueFor("ls") : quote
                .getValueFor("st");

              if (Double.isNaN(value)) {

                value = quote.getValueFor("ps");
              }

              cell.updateValue(oddRow, id, value);

              if (dataset.getQuoteKey().equals("Volatility")) {

                cell.setVolatilityText(columnGroup.getCalcName());
              }

              if (dataset.getQuoteKey().equals("DL")) {

                cell.setDlText(columnGroup.getCalcTitle());
              }

              if (dataset.getQuoteKey().equals("GM")) {

                cell.setGmText(columnGroup.getCalcDescription());
              }

              if (dataset.getQuoteKey().equals("TH")) {

                cell.setThText(columnGroup.getCalcUnit());
              }

              if (dataset.getQuoteKey().equals("VG")) {

                cell.setVgText(columnGroup.getCalcFormat());
              }

              if (dataset.getQuoteKey().equals("RH")) {

                cell.setRhText(columnGroup.getCalcTooltip());
              }
            }

            if (false == updated) {

              // there are no listings for id
              cell.setQuote((QuoteModel) null);
            }
          }
        }
      }

      cells.add(cell);

    } // cells

    // The default x is index times cell width; for example, index 3 with 12-unit cells starts at
    // 36. ColumnsPanel then overwrites x with its running total.
    layoutBounds = new Rectangle(cellWidth * index, 0, cellWidth, cellHeight);

    updateBounds();
  }


  public void setSelectedItem(Contract contract) {

    selectedItem = contract;

  }

  public void setDataSource(Security source) {

    dataSource = source;

  }

  public void setMetrics(QuoteModel quote) {

    metrics = quote;

  }

  public ObjectList getCells() {

    return cells;

  }

  /**
   * Stores the row data that paint and buildCells read calls or puts from; no listener list is
   * involved.
   */
  public void addListener(OptionRowData calc) {

    columnGroup = calc;

  }

  /**
   * Pushes the column's pressed and highlighted flags into each cell before its click test.
   * Returns true if any cell handled the click.
   */
  public boolean handleMouse(MouseEvent evt) {

    boolean handled = false;

    for (int i = 0; i < cells.size(); i++) {

      OptionCell cell = (OptionCell) cells.get(i);

      if (cell == null) {

        // still creating?

      } else {

        cell.setChanged(pressed);


        cell.setArmed(highlighted);

        if (cell.handleClick(evt)) {

          handled = true;
        }
      }
    }

    return handled;
  }

  /**
   * Marks the cells between the row under the press point and the row under the current mouse y as
   * selected, in either drag direction. The selected cells go into selectedCells and the range
   * into firstRow/lastRow. Always returns false.
   */
  public boolean selectRange(MouseEvent evt, boolean selected) {

    boolean handled = false;

    int py1 = pressY;

    int dy1 = evt.getY();

    // Example: a press below all cells gives -1; dragging to row 3 then selects cells 0 to 3, but
    // firstRow stays -1, which getActiveIndices treats as no range.
    int rowID1 = rowAt(py1);

    int rowID2 = rowAt(dy1);

    int tmpRow = Math.min(rowID1, rowID2);

    int tmpRow2 = Math.max(rowID1, rowID2);

    if (rowID1 < rowID2) {

      firstRow = rowID1;

      lastRow = rowID2;

    } else {

      firstRow = rowID2;

      lastRow = rowID1;
    }

    selectedCells.clear();

    for (int i = 0; i < cells.size(); i++) {

      OptionCell cell = (OptionCell) cells.get(i);

      if (cell == null) {

        // cell is not initialized yet

      } else {

        // Both halves reduce to i lying between tmpRow and tmpRow2 inclusive.
        if ((i >= tmpRow && i <= tmpRow2 && pressY >= dy1)
          || (i <= tmpRow2 && i >= tmpRow && pressY <= dy1)) {

          selectedCells.add(cell);

          cell.handleHover(evt, selected, true);

        } else {

          cell.handleHover(evt, selected, false);
        }
      }
    }

    return handled;
  }

  /**
   * Stores the press coordinates that selectRange later uses and passes the event to every cell's
   * handleRelease. Always returns true.
   */
  public boolean handlePress(MouseEvent evt, int dragX, int dragY) {

    pressX = dragX;

    pressY = dragY;

    for (int i = 0; i < cells.size(); i++) {

      OptionCell cell = (OptionCell) cells.get(i);

      if (cell == null) {

        // cell is not initialized yet

      } else {

        cell.handleRelease(evt);

      }
    }


    return true;
  }

  /**
   * Records drag coordinates only when the event falls inside this column's pixel bounds; returns
   * false either way.
   */
  public boolean handleDrag(MouseEvent evt, int dragX, int dragY) {

    if (false == getViewBounds().contains(evt.getX(), evt.getY())) {

      return false;
    }

    this.dragX = dragX;

    this.dragY = dragY;


    return false;
  }

  public void addSimpleListener(CVS.ComponentsV2.listener.SimpleListener listener) {

    listeners.add(listener);

  }

  /**
   * Makes sheet each cell's repaint listener. ColumnsPanel passes itself, so cell changes repaint
   * its region.
   */
  public void applyStyle(RepaintListener sheet) {

    for (OptionCell cell : (Iterable<OptionCell>) cells) {

      // assign repaint listener to know when cell value changes
      cell.setListener(sheet);
    }
  }

  /**
   * Passes the visible clip rectangle to each cell.
   */
  public void layoutCells(Rectangle clipRect) {

    for (OptionCell cell : (Iterable<OptionCell>) cells) {

      cell.updateVisible(clipRect);
    }
  }

  public void setHighlighted(boolean enabled) {

    highlighted = enabled;

  }

  public void setPressed(boolean down) {

    pressed = down;

  }

  /**
   * Returns the first cell, scanning top down, whose getBounds bottom edge lies below y. For
   * example, cells 16 px high at y 0, 16 and 32 put y = 20 in cell 1. Returns -1 past the last
   * cell or when there are no cells.
   */
  public int rowAt(int y) {

    int result = -1;

    for (int i = 0; i < cells.size(); i++) {

      OptionCell cell = (OptionCell) cells.get(i);

      if (y < cell.getBounds().y + cell.getBounds().height) {

        result = i;

        break;
      }
    }

    return result;
  }

  public ObjectList getSelectedCells() {

    return selectedCells;
  }

  public int getFirstRow() {

    return firstRow;
  }

  public int getLastRow() {

    return lastRow;
  }
}
