/*
 * Renders the preview table read-only, with alternating row colors read from the owner's theme on
 * every cell lookup.
 */
package CVS.marketmaking;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.themes.ModuleConfig;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

class PreviewTable extends JTable {

  /**
   * One renderer shared by all cells; getCellRenderer recolors it before returning it, so its
   * colors hold only for the cell being painted.
   */
  private DefaultTableCellRenderer cellRenderer;
  final PreviewPanel owner;

  public PreviewTable(PreviewPanel owner, Object[][] data, Object[] columnNames){
    super(data,columnNames);
    this.owner = Objects.requireNonNull(owner);

    // Column resizing and reordering are disabled and rows cannot be selected, so the sample
    // layout stays fixed.
    setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    for(int i = 0;i < getColumnCount();i++){
      final TableColumn column = getColumnModel().getColumn(i);
      column.setResizable(false);
    }

    this.cellRenderer = new DefaultTableCellRenderer();
    setRowSelectionAllowed(false);
    getTableHeader().setReorderingAllowed(false);
  }

  @Override
  public boolean isCellEditable(int r, int c) {
    return false;
  }

  @Override
  public TableCellRenderer getCellRenderer(int row, int column) {
    Color background, foreground;

    final ModuleConfig config = this.owner.getConfig();
    // Row 0 counts as even; each lookup reads the current theme values, so property edits show on
    // the next repaint. The casts assume the four color properties exist with Color values.
    if((row % 2) == 0){
      background = (Color) config.getSetting("Even Background").getValue();
      foreground = (Color) config.getSetting("Even Foreground").getValue();
    }else{
      background = (Color) config.getSetting("Odd Background").getValue();
      foreground = (Color) config.getSetting("Odd Foreground").getValue();
    }

    this.cellRenderer.setBackground(background);
    this.cellRenderer.setForeground(foreground);

    return this.cellRenderer;
  }

  @Override
  public Font getFont() {
    Font font;
    try{
      // Always returns the plain default font, or 12-point Arial if that lookup throws, so setFont
      // does not change what this method reports.
      font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    }catch(Throwable ignore){
      font = FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL,12.0F,FontStyle.STYLE_PLAIN);
    }

    return font;
  }

  public void refreshFont() {
    final Font f = getFont();

    final JTableHeader header = getTableHeader();
    header.setFont(f);

    final FontMetrics fm = getFontMetrics(f);
    // Row height equals the font's line height, so a font 15 pixels high gives 15-pixel rows.
    setRowHeight(fm.getHeight());
  }
}
