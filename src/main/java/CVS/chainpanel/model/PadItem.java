/*
 * Base for dropdown pad rows that takes colours and font from a shared PadTheme, chosen by the
 * subclass's selected and hovered state. applyLook sets foreground, background and font.
 * paintComponent adds thin top and bottom lines to selected or hovered rows. Both stop quietly
 * once destroy has cleared the theme.
 */
package CVS.chainpanel.model;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ThemeColors;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Graphics;

abstract class PadItem extends ComponentPanel
{

  private PadTheme theme;



  public PadItem(PadTheme theme)
  {
    this.theme = theme;
  }



  @Override
  public void destroy()
  {
    if (canClose())
    {
      return;
    }
    theme = null;
    super.destroy();
  }



  public abstract boolean isSelected();



  public abstract boolean isHovered();



  protected void applyLook() {
    try
    {
      PadTheme theme = this.theme;
      if (theme == null)
      {
        return;
      }
      boolean selected = isSelected();
      boolean hovered = isHovered();
      // Selection wins over hover: a row that is both selected and hovered gets the selected
      // colours and font.
      if (selected)
      {
        setForeground(theme.getSelectedForeground());
        setBackground(theme.getSelectedBackground());
        setFont(theme.getSelectedFont());
      }
      else if (hovered)
      {
        setForeground(theme.getHoverForeground());
        setBackground(theme.getHoverBackground());
        setFont(theme.getHoverFont());
      }
      else
      {
        setForeground(theme.getForeground());
        setBackground(theme.getBackground());
        setFont(theme.getNormalFont());
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "QCCB - custom pad item - update look");
    }
  }



  @Override
  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    try
    {
      PadTheme theme = this.theme;
      if (theme == null)
      {
        return;
      }
      if (isSelected())
      {
        Color c = ThemeColors.computeGridColor(theme.getSelectedBackground());
        // Selected rows get a darker line than hovered rows, and rows in neither state get no
        // lines.
        paintBorderLines(g, c.darker());
      }
      else if (isHovered())
      {
        Color c = ThemeColors.computeGridColor(theme.getHoverBackground());
        paintBorderLines(g, c);
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "QCCB - custom pad item - paint");
    }
  }

 

  

  private void paintBorderLines(Graphics g, Color color)
  {
    g.setColor(color);
    int width = getWidth();
    int height = getHeight();
    // Lines are inset by pad at both ends and drawn along the first and last pixel rows: on a row
    // 100 wide they run from x 2 to x 97.
    int pad = 2;
    g.drawLine(pad, 0, width - 1 - pad, 0);
    g.drawLine(pad, height - 1, width - 1 - pad, height - 1);
  }

  
  
}
