package CVS.algo.ui;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.themes.ModuleConfig;

import java.awt.Color;
import java.awt.Font;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * This class models the table of algo data
 */
class AlgoTable extends JTable {
  private DefaultTableCellRenderer cellRenderer;
  final AlgoSignalTable owner;

  /**
   * Construct the table using the given dimensions. This will create a table with
   *  the indicated columns and rows.
   *  @param owner the signal table providing the color settings
   *  @param rowData the data for the rows
   *  @param columnData the header strings for the columns
   */
  public AlgoTable(AlgoSignalTable owner, Object[][] rowData, Object[] columnData) {
    super(rowData,columnData);
    this.owner = Objects.requireNonNull(owner);
    // Don't auto resize the columns by default
    setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    // Every column is locked against user resizing, alongside the fixed auto-resize mode above.
    int numColumns = getColumnCount();
    for(int n=0;n < numColumns;n++)
      getColumnModel().getColumn(n).setResizable(false);

    // A single renderer is shared by every cell, and getCellRenderer recolors it on each call.
    cellRenderer = new DefaultTableCellRenderer();
    setRowSelectionAllowed(false);

    getTableHeader().setReorderingAllowed(false);
  }

  /**
   * disable cell editing
   */
  @Override
  public boolean isCellEditable(int rowIndex, int vColIndex) {
    return false;
  }

  /**
   * This is used to paint alternating rows. It keeps only one instance of the
   *  cell renderer to be used as both even and odd
   *  @param row the table row being requested
   *  @param column the table column being requested. It is unused
   *  @return the cell renderer to be used
   */
  @Override
  public TableCellRenderer getCellRenderer(int row, int column) {
    Color bgColor;
    Color fgColor;

    // The colors are read from the owner's config on every call, so changed settings show on the
    // next repaint.
    ModuleConfig config = owner.getConfig();
    // Row 0 counts as even, so the first row takes the even colors.
    if((row % 2) == 0) {
      // even rows
      bgColor = (Color) config.getSetting("Even Background Color").getValue();
      fgColor = (Color) config.getSetting("Even Foreground Color").getValue();
    }
    else {
      // odd rows
      bgColor = (Color) config.getSetting("Odd Background Color").getValue();
      fgColor = (Color) config.getSetting("Odd Foreground Color").getValue();
    }

    cellRenderer.setBackground(bgColor);
    cellRenderer.setForeground(fgColor);
    return cellRenderer;
  }

  /////////////////////////////////////////////////////////////////////////
  // Local Methods
  /////////////////////////////////////////////////////////////////////////

  @Override
  public Font getFont(){
    Font f = null;
    try{
      f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    }catch(Throwable e1){
      // Any Throwable from the default lookup, errors included, falls back to 12-point plain
      // Arial.
      f = FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, (float)12, FontStyle.STYLE_PLAIN);
    }
    return f;
  }

  public void refreshRowHeight(){
    Font f = getFont();
    getTableHeader().setFont(f);
    // The row height follows the font's line height, so rows fit whatever getFont returns.
    setRowHeight(getFontMetrics(f).getHeight());
  }
}
