/*
 * Table for log rows with fixed renderer wiring: column 0 shows icons, columns 1 to 3 plain text
 * and column 4 the highlighted message, so the model must supply at least five columns. Column
 * widths come from the header text width in the current font. applyFont recomputes them whenever
 * it changes the font, and it also sets a row height of at least 20.
 */
package CVS.order.log;

import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.ColumnSlot;
import CVS.ComponentsV2.SortOrder3;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.MouseEvent;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class ActivityLogTable extends SortableTable
{

  /**
   * Field initializers run after super(model) returns, so these renderers are null during the
   * superclass constructor; applyFont checks for that.
   */
  HighlightCellRenderer messageRenderer = new HighlightCellRenderer(this);

  IconCellRenderer iconRenderer  = new IconCellRenderer(this);
  TextCellRenderer textRenderer = new TextCellRenderer(this);

  public ActivityLogTable(TableModel model, boolean paper)
  {
    super(model);

    // Widths start from the default plain font until applyFont supplies another.
    sizeColumns(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

    getColumnModel().getColumn(0).setResizable(false);
    getColumnModel().getColumn(4).setCellRenderer(messageRenderer);
    getColumnModel().getColumn(0).setCellRenderer(iconRenderer);
    getColumnModel().getColumn(1).setCellRenderer(textRenderer);
    getColumnModel().getColumn(2).setCellRenderer(textRenderer);
    getColumnModel().getColumn(3).setCellRenderer(textRenderer);
    setCellSelectionEnabled(true);
  }


  public void sizeColumns(Font font)
  {


    FontMetrics fm = FallbackFont.getMetrics(font);
    // The width of 'W' is the padding unit for every header-based width.
    int b = fm.charWidth('W');

    TableColumnModel columnModel = getColumnModel();
    TableColumn column;
    try
    {
      // Column 0 is pinned to 20 pixels, with min, preferred and max all equal, so the icon column
      // cannot be resized.
      int c = 20;
      columnModel.getColumn(0).setMinWidth(c);
      columnModel.getColumn(0).setPreferredWidth(c);
      columnModel.getColumn(0).setMaxWidth(c);
      String messageHeader = Messages.getMessage("TableHeaders", "Message");
      for (int index = 1; index < getColumnCount(); index++)
      {
        column = columnModel.getColumn(index);
        String name = (String) column.getHeaderValue();
        // Every other column gets its header width plus three 'W' widths, and the localized
        // Message column gets eighteen. With a header width of 50 and a 'W' width of 10 that gives
        // 80, or 230 for Message.
        c = fm.stringWidth(name) + b * 3;
        if (name.equals(messageHeader))
          c = fm.stringWidth(name) + b * 18;
        column.setMinWidth(c);
        column.setPreferredWidth(c);
      }
    } catch (Throwable ex)
    {
      // A failure leaves whatever widths were already set before it.
      ErrorReporter.report(ex, getClass(), "Compute columns width");
    }

  }

  @Override
  protected void handleHeaderClick(MouseEvent ev)
  {
    super.handleHeaderClick(ev);
  }

  @Override
  protected void handleSortAction(String slot)
  {
    super.handleSortAction(slot);
  }

  /**
   * Sets the column text and order of the first sort slot; the model's rows are not touched.
   */
  public void addRow(String text, SortOrder3 order)
  {
    setSlotColumn(ColumnSlot.FIRST, text);
    setSlotOrder(ColumnSlot.FIRST, order);
  }

  /***********************************************************************************************
   ** Utilities
   ***********************************************************************************************/

  public void applyFont(Font font, int mfs)
  {
    getTableHeader().setFont(font);
    setFont(font);

    if (messageRenderer != null)
      messageRenderer.setFont(font);

    if (iconRenderer != null)
      iconRenderer.setFont(font);
    if (textRenderer != null)
      textRenderer.setFont(font);

    // Row height is the larger of mfs and 20, so 14 becomes 20 and 24 stays 24.
    if (mfs < 20)
      mfs = 20;
    setRowHeight(mfs);
    sizeColumns(font);
  }

  @Override
  public void setFont(Font font)
  {
    super.setFont(font);
  }

}
