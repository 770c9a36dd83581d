/*
 * A read-only JTable whose rows take their colors by parity from the owning NewsModule2's config,
 * and whose headline column has a fixed width. The constructor builds the table from the given
 * data, locks column resizing, turns off row selection, then calls fitColumns. getCellRenderer
 * reads the row colors again on every call, so a changed setting shows on the next repaint without
 * rebuilding the table.
 */
package CVS.news.ui;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.properties.Property;
import CVS.themes.ModuleConfig;

import java.awt.Color;
import java.awt.Font;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

// ---------------------------------------------------------------------------
class NewsHeadlineTable extends JTable
{
  /**
   * A single renderer shared by all cells; getCellRenderer recolors it just before returning it,
   * so it only ever holds the colors of the last row asked for.
   */
  private DefaultTableCellRenderer cellRenderer;

  final NewsModule2 module;

  //---------------------------------------------------------------------
  public NewsHeadlineTable(NewsModule2 module, Object[][] data, Object[] columnNames)
  {
    super(data, columnNames);
    // Fails at once on a null module, since getCellRenderer reads its config for every cell.
    Objects.requireNonNull(module);
    this.module = module;
    setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

    for (int i = 0; i < getColumnCount(); i++)
      getColumnModel().getColumn(i).setResizable(false);

    cellRenderer = new DefaultTableCellRenderer();

    setRowSelectionAllowed(false);

    fitColumns();
  }

  //---------------------------------------------------------------------
  @Override
  public boolean isCellEditable(int row, int col)
  {
    return false;
  }

  //---------------------------------------------------------------------
  @Override
  public Font getFont()
  {
    Font f = null;

    try {
      f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    }
    catch(Throwable _th)
    {
      // If the default plain font lookup throws, a 12-point plain Arial is used instead.
      f = FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, 12.0f, FontStyle.STYLE_PLAIN);
    }

    return f;
  }

  //---------------------------------------------------------------------
  @Override
  public TableCellRenderer getCellRenderer(int row, int column)
  {
    Color bg, fg;
    Property property;
    ModuleConfig config = module.getConfig();

    // odd row
    if ((row >> 1) << 1 != row)
    {
      property = config.getSetting("odd rows background color");
      bg = (Color) property.getValue();

      property = config.getSetting("odd rows text color");
      fg = (Color) property.getValue();

      cellRenderer.setBackground(bg);
      cellRenderer.setForeground(fg);
    }
    else
    {
      property = config.getSetting("even rows background color");
      bg = (Color) property.getValue();

      property = config.getSetting("even rows text color");
      fg = (Color) property.getValue();

      cellRenderer.setBackground(bg);
      cellRenderer.setForeground(fg);
    }

    return cellRenderer;
  }

  //---------------------------------------------------------------------
  public void fitColumns()
  {
    try
    {
      Font f = getFont();

      getTableHeader().setFont(f);

      setRowHeight(getFontMetrics(f).getHeight());

      // Column 0 is sized to the pixel width of this headline text with one space of padding on
      // each side; setting the same preferred, minimum and maximum width pins it there.
      int w = getFontMetrics(f).stringWidth(" ODJ Technical Analisys: US Corn, Wheat Futures ");
      getColumnModel().getColumn(0).setPreferredWidth(w);
      getColumnModel().getColumn(0).setMinWidth(w);
      getColumnModel().getColumn(0).setMaxWidth(w);
    }
    catch (Throwable th)
    {
    }
  }
}
