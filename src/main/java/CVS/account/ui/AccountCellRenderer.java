/*
 * Renders account table cells by taking the component from a shared DefaultTableCellRenderer and
 * restyling it. Odd columns are laid out right to left in bold, and even columns left to right.
 * Every cell gets the module's background color, and the foreground colors come from named
 * settings of the ModuleConfig, chosen by column and row.
 */
package CVS.account.ui;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class AccountCellRenderer implements TableCellRenderer
{
  ModuleConfig colorSource;

  public AccountCellRenderer(ModuleConfig owner)
  {
    this.colorSource = owner;
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
  {
    Component comp = null;

    try
    {
      Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);

      comp = defaultRenderer.getTableCellRendererComponent(table, value, isSelected,
        hasFocus, row, column);

      // Columns 1 and 3 are laid out right to left in the bold default font; columns 0 and 2 keep
      // the font the default renderer set.
      if (column % 2 == 1)
      {
        comp.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        comp.setFont(font);
      }
      else
      {
        comp.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
      }

      Color bkgColor = (Color) colorSource.getSetting("background color").getValue();
      Color frgColor = (Color) colorSource.getSetting("foreground color").getValue();
      Color breakevenColor = (Color) colorSource.getSetting("breakeven color").getValue();

      comp.setBackground(bkgColor);

      // Columns 1 and 3 start with the breakeven color. The two checks below then replace it for
      // cell (row 1, column 1) with the negative color and for cell (row 3, column 1) with the
      // positive color, so they must stay after this step.
      if (column == 1 || column == 3)
        comp.setForeground(breakevenColor);
      else
        comp.setForeground(frgColor);

      if (column == 1 && row == 1)
      {
        Color negColor = (Color) colorSource.getSetting("negative color").getValue();
        comp.setForeground(negColor);
      }

      if (column == 1 && row == 3)
      {
        Color posColor = (Color) colorSource.getSetting("positive color").getValue();
        comp.setForeground(posColor);
      }
    }
    catch (Throwable t)
    {
      // Any failure, such as a failed setting lookup or a value that is not a Color, is reported,
      // and the table gets null for this cell.
      ErrorReporter.report(t, getClass(), "Account Information - Custom table cell renderer");
      return null;
    }

    return comp;
  }

  /**
   * One renderer shared by every instance; it hands back the same component for each cell, so
   * orientation and colors are set again on every call.
   */
  private static final DefaultTableCellRenderer defaultRenderer = new DefaultTableCellRenderer();
}
