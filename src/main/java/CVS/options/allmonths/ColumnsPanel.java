/*
 * Swing panel that draws the all-months option grid as a row of ColumnRow columns, two per
 * OptionRowData entry from the data model: one for puts and one for calls. buildColumns creates
 * and lays out the columns once a data source is set. paintComponent reads colors from the chart
 * settings and has each column paint its cells. Mouse presses, drags and clicks are fanned out to
 * the columns, and when selection is enabled a horizontal drag selects a contiguous column range.
 * Events from columns are relayed to the panel's own listeners through ColumnsPanelRefresher.
 */
package CVS.options.allmonths;

import CVS.ComponentsV2.ComponentPanel;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Security;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.workspace.AbstractContentPane;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.UIManager;

public class ColumnsPanel extends ComponentPanel implements RepaintListener
{
  private Security dataSource;

  /**
   * Grid-unit extent of all columns; converted to pixels in updateBounds.
   */
  private Rectangle layoutBounds;

  private Rectangle viewBounds;

  private ColumnFontInfo scale;

  private ObjectList rows;

  private ObjectList selectedRows;

  private AllMonthsDataModel dataset;

  private ChartSettings settings;

  private Rectangle clipRect;

  // selection
  private int pressX;

  private int dragX;

  private int pressY;

  private int dragY;

  /**
   * Inclusive column range of the last drag selection; stays -1 until a selection is made.
   */
  private int rangeStart = -1;

  private int rangeEnd = -1;

  private int hitColumn;

  /**
   * Gate for drag selection; also passed to each column as its pressed flag on clicks.
   */
  public boolean selectionEnabled = false;

  private ObjectList listeners;

  private ColumnsPanelRefresher refresher;

  private StaleEntryReaper context;

  public ColumnsPanel(AbstractContentPane owner, ChartSettings settings,
    ColumnFontInfo scale, AllMonthsDataModel dataset, StaleEntryReaper context)
  {
    this.settings = settings;

    this.dataset = dataset;

    this.scale = scale;

    this.context = context;

    rows = new ObjectList(1);

    selectedRows = new ObjectList(1);

    refresher = new ColumnsPanelRefresher(this);

    listeners = new ObjectList(1);

    setBorder(BorderFactory.createLineBorder(ChartColors.borderColor));

    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

    add(Box.createHorizontalStrut(40));

    viewBounds = new Rectangle();

    layoutBounds = new Rectangle();

    // Called with empty layout bounds, so the initial pixel size is 18 by 0.
    updateBounds();

    setVisible(false);

    clipRect = new Rectangle();
  }

  @Override
  public void destroy()
  {
    // Only when canClose() is false are the columns released and super.destroy() called.
    if (canClose())
    {
      return;
    }

    layoutBounds = null;
    viewBounds = null;

    for (int i = 0; i < rows.size(); i++)
    {
      ((ColumnRow) rows.get(i)).release();
    }

    rows.release();
    rows = null;

    // Columns in selectedRows are also in rows, so they are released twice; ColumnRow.release
    // returns early the second time.
    for (int i = 0; i < selectedRows.size(); i++)
    {
      ((ColumnRow) selectedRows.get(i)).release();
    }

    selectedRows.release();
    selectedRows = null;

    scale = null;
    dataset = null;
    settings = null;
    clipRect = null;

    super.destroy();
  }

  void updateBounds()
  {

    // Adds 18 px to the width. Example: 24 units at 8 px per char gives 210 px.
    viewBounds.setBounds(layoutBounds.x * scale.getCharWidth(), layoutBounds.y
                                                                * scale.getLineHeight(), layoutBounds.width
      * scale.getCharWidth() + 18, layoutBounds.height * scale.getLineHeight());

    moveBy(viewBounds.width, viewBounds.height);

  }

  @Override
  public synchronized void paintComponent(Graphics g)
  {
    super.paintComponent(g);

    g.setFont(scale.getFont());

    Color highlightForeground = settings.getColor("Highlight Foreground");

    Color highlightBackground = settings.getColor("Highlight Background");

    Color contentForeground = settings.getColor("Table Content Foreground");

    Color contentBackground = settings.getColor("Table Content Background");

    Color headerBackground = settings.getColor("Header Title Background");

    Color headerForeground = settings.getColor("Header Title Foreground");

    Color positiveColor = settings.getColor("Net Change Positive Color");

    Color negativeColor = settings.getColor("Net Change Negative Color");

    // The selection color comes from the look and feel, not from the chart settings.
    Color selectionColor = UIManager.getDefaults().getColor(
      "Table.selectionBackground");

    Color gridColor = settings.getColor("Table Grid Color");

    for (int i = 0; i < rows.size(); i++)
    {
      ColumnRow rowObj = (ColumnRow) rows.get(i);

      rowObj.paint(g, highlightForeground, highlightBackground,
        contentForeground, gridColor, contentBackground, headerBackground,
        headerForeground, positiveColor, negativeColor, selectionColor);
    }
  }

  public Security getDataSource()
  {
    return dataSource;
  }

  public void setDataSource(Security dataSource)
  {
    this.dataSource = dataSource;
  }

  /**
   * Drops all columns, so painting shows nothing until buildColumns runs again.
   */
  public void refresh()
  {
    // Clear the component's contents
    rows.clear();

    // notify changes
    repaint();
  }


  /**
   * Rebuilds the columns from the data model's related contracts for the current data source.
   * rowCount sets both the cells per column and the panel's height in lines.
   */
  public void buildColumns(int rowCount)
  {
      rows.clear();

    // With no data source, the panel is left empty after the clear.
    if (dataSource == null)
    {
      return;
    }

    int width = 0; int x = 0;

    ObjectListView list = dataset.getRelatedContracts((Contract) null);

    int size = list.size() * 2;

    // early exit after clear, no data
    if (list == null || list.size() == 0)
    {
      return;
    }

    for (int columnID = 0; columnID < size; columnID++)
    {
      // The parity of columnID decides calls versus puts inside ColumnRow. For example, columns 4
      // and 5 both use entry 2, with puts in 4 and calls in 5.
      ColumnRow column = new ColumnRow(settings, scale, columnID, dataset, context);

      // each pair of columns shares one row of option data
      OptionRowData calc = (OptionRowData) list.get(columnID / 2);

      // The future is built from the data source instrument plus the row's underlying month and
      // expiration year, then resolved for its quote.
      ContractFactory cf = ContractFactory.getInstance();

      Contract contract = null;

      if (calc != null)
      {
        contract = cf.resolve(cf.createFuture(dataSource, calc.getUnderlying(), calc.getExpiration()));

        column.addListener(calc);

        column.setDataSource(dataSource);

        column.setSelectedItem(contract);

        column.setMetrics(dataset.getQuote(contract));

        // Only columns with data relay their events to this panel's listeners.
        column.addSimpleListener(refresher);
      }
      else
      {
        column.addListener(null);

        column.setDataSource(null);

        column.setSelectedItem(null);

        column.setMetrics(null);
      }

      // Cells are built after addListener so they are filled from the row data.
      column.buildCells(rowCount);

      Rectangle bounds = column.getLayoutBounds();

      // Overrides the x that buildCells set; with equal column widths, both equal index times
      // width.
      bounds.x = x;

      // next column to right
      x += bounds.width;

      column.setLayoutBounds(bounds);

      rows.add(column);

      width += bounds.width;

    }

    // for each col

    layoutBounds = new Rectangle(0, 0, width, 1 * rowCount);

    // Width is in grid units, with one line per row; updateBounds turns this into the pixel size.
    updateBounds();

    repaint();
  }


  public ObjectList getRows()
  {
    return rows;
  }

  /**
   * Ignores events outside the panel's pixel bounds. Every column is un-highlighted and told
   * whether selection is on before its cells test the click.
   */
  public boolean handleMouse(MouseEvent e)
  {
    boolean handled = false;

    int x = e.getX();

    int y = e.getY();

    if (viewBounds.contains(x, y) == false)
    {
      return false;
    }

    for (int i = 0; i < rows.size(); i++)
    {
      ColumnRow column = (ColumnRow) rows.get(i);

      if (column == null)
      {
        // still creating?

      }
      else
      {
        column.setHighlighted(false);

        column.setPressed(selectionEnabled);

        if (column.handleMouse(e))
        {

          handled = true;
        }
      }
    }

    return handled;
  }

  /**
   * Extends the selection from the column under the press x to the column under the current x.
   * Ignored when selection is off or when either x lies past the last column.
   */
  public void handleDrag(MouseEvent e)
  {


    int px2 = e.getX();

    if (!selectionEnabled)
    {

      return;
    }

    int rowID1 = columnAt(pressX);

    int rowID2 = columnAt(px2);

    if (rowID1 == -1 || rowID2 == -1)
    {

      return;
    }

    int tmpRow = Math.min(rowID1, rowID2);

    int tmpRow2 = Math.max(rowID1, rowID2);

    if (rowID1 < rowID2)
    {

      rangeStart = rowID1;

      rangeEnd = rowID2;

    }
    else
    {

      rangeStart = rowID2;

      rangeEnd = rowID1;
    }

    // selectedRows is rebuilt from scratch on every drag event.
    selectedRows.clear();

    for (int i = 0; i < rows.size(); i++)
    {
      ColumnRow column = (ColumnRow) rows.get(i);

      if (column == null)
      {

      }
      else
      {

        // Once the first selected column has been added, each later column is un-highlighted.
        if (selectedRows.size() != 0)
        {
          column.setHighlighted(false);
        }


        // Both halves reduce to i between tmpRow and tmpRow2 inclusive. For example, a press over
        // column 5 dragged to column 2 selects columns 2 to 5.
        if ((i >= tmpRow && i <= tmpRow2 && pressX >= px2)
          || (i <= tmpRow2 && i >= tmpRow && pressX <= px2))
        {

          selectedRows.add(column);
          column.selectRange(e, true);
        }
        else
        {

          column.selectRange(e, false);
        }
      }
    }
  }

  /**
   * Records the press point that later drags measure from, even when the press falls outside the
   * panel. Returns true when the press is inside the bounds and at least one column exists, since
   * each column's handlePress returns true.
   */
  public boolean handlePress(MouseEvent evt)
  {
    boolean handled = false;

    int x = evt.getX();

    int y = evt.getY();

    pressX = x;

    pressY = y;

    //select columns first
    hitColumn = columnAt(pressX);

    if (viewBounds.contains(evt.getX(), evt.getY()) == false)
    {
      return false;
    }

    for (int i = 0; i < rows.size(); i++)
    {
      ColumnRow column = (ColumnRow) rows.get(i);

      if (column == null)
      {
        // still creating?

      }
      else
      {
        if (column.handlePress(evt, pressX, pressY))
        {
          handled = true;
        }
      }
    }

    return handled;
  }

  /**
   * Forwards the drag to every column; each column stores the point only when it falls inside that
   * column.
   */
  public void handleDragged(MouseEvent e)
  {
    int x = e.getX();

    int y = e.getY();

    dragX = x;

    dragY = y;

    for (int i = 0; i < rows.size(); i++)
    {
      ColumnRow column = (ColumnRow) rows.get(i);

      if (column == null)
      {

      }
      else
      {

        column.handleDrag(e, dragX, dragY);
      }
    }
  }

  public void addListener(CVS.ComponentsV2.listener.SimpleListener listener)
  {
    listeners.add(listener);
  }

  public void removeListener(CVS.ComponentsV2.listener.SimpleListener listener)
  {

    listeners.removeIdentity(listener);
  }

  /**
   * Each listener's exception is reported and the loop moves on, so one failing listener does not
   * stop the rest.
   */
  final void notifyListeners()
  {

    for (int i = 0; i < listeners.size(); i++)
    {
      CVS.ComponentsV2.listener.SimpleListener listener = (CVS.ComponentsV2.listener.SimpleListener) listeners
        .get(i);

      try
      {
        listener.onEvent();

      }
      catch (Exception ex)
      {

        ErrorReporter.report(ex, getClass(),
          "Modules/Options/AllMonths/ColumnsPanel - updated");
      }
    }
  }

  /**
   * Registers this panel as the repaint listener on every cell, so cell changes come back through
   * repaintRegion.
   */
  void refreshCells()
  {
    for (int i = 0; i < rows.size(); i++)
    {
      ColumnRow column = (ColumnRow) rows.get(i);

      column.applyStyle(this);
    }
  }


  @Override
  public void repaintRegion(Rectangle clipRect)
  {
    repaint(clipRect);
  }

  /**
   * Stores the visible rectangle and hands it to every column's cells.
   */
  public void setClipRect(Rectangle clipRect)
  {
    this.clipRect = clipRect;

    for (ColumnRow column : (Iterable<ColumnRow>) rows)
    {
      column.layoutCells(this.clipRect);
    }
  }


  /**
   * Returns the first column whose right pixel edge lies beyond px1, relying on left-to-right
   * order; for example, 96 px columns map 200 to column 2. Any px left of the first column maps to
   * 0. Past the last column, or with no columns, the result is -1.
   */
  public int columnAt(int px1)
  {

    int result = -1;

    for (int i = 0; i < rows.size(); i++)
    {
      ColumnRow column = (ColumnRow) rows.get(i);

      if (px1 < column.getViewBounds().x + column.getViewBounds().width)
      {

        result = i;

        break;
      }
    }

    return result;
  }


  public boolean isSelectionEnabled()
  {

    return selectionEnabled;

  }

  public void enableSelection()
  {

    if (selectionEnabled)
    {

      return;
    }

    selectionEnabled = true;
  }

  public void disableSelection()
  {

    if (selectionEnabled)
    {

      selectionEnabled = false;
    }
  }

  public void toggleSelection()
  {

    if (selectionEnabled)
    {

      disableSelection();

    }
    else
    {

      enableSelection();

    }
  }

  /**
   * Inclusive list of the selected column range; for example, a range of 2 to 5 gives {2, 3, 4,
   * 5}. Empty before any drag selection.
   */
  public int[] getSelectedIndices()
  {

    if (rangeStart == -1 || rangeEnd == -1)
    {

      return new int[0];
    }

    int[] temp = new int[1 + (rangeEnd - rangeStart)];

    int count = 0;

    for (int k = rangeStart; k <= rangeEnd; k++)
    {

      temp[count++] = k;
    }

    int[] result = new int[count];

    System.arraycopy(temp, 0, result, 0, count);

    return result;
  }

  /**
   * Returns the cell-row range of the first column that has selected cells. Returns null when no
   * column has any, and an empty array when that column's range starts or ends at -1.
   */
  public int[] getActiveIndices()
  {
    int[] result = null;

    for (int i = 0; i < rows.size(); i++)
    {
      ColumnRow column = (ColumnRow) rows.get(i);

      int count = column.getSelectedCells().size();

      column = (ColumnRow) rows.get(i);

      if (count == 0)
      {
        continue;
      }

      int min = column.getFirstRow();

      int max = column.getLastRow();

      if (min == -1 || max == -1)
      {
        return new int[0];
      }

      int[] temp = new int[1 + (max - min)];

      count = 0;

      for (int k = min; k <= max; k++)
      {

        temp[count++] = k;
      }

      result = new int[count];

      System.arraycopy(temp, 0, result, 0, count);

      break;
    }

    return result;
  }
}
