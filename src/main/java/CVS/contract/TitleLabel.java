package CVS.contract;

import java.awt.FontMetrics;
import java.awt.Graphics;
import CVS.i18n.Messages;

/** <b>Prints a localized title in the title font.</b>
  */

class TitleLabel extends PrintElement
{
  private String title;
  final SymbolPrintable parent;

  /** <b>Creates the title label for the given text.</b>
    */
  public TitleLabel(SymbolPrintable parent, int width, String str, Graphics graphics)
  {
    super(parent);
    this.parent = parent;
    this.width = width;
    // The title shown is the localized text from the "General" messages.
    title = Messages.getMessage("General", str);
    FontMetrics met = graphics.getFontMetrics();
    type = RowType.Title;
    height = parent.fonts.getTitleHeight();
    while (met.stringWidth(str) > width) str = str.substring(0, str.length() - 1);
  }

  /** <b>Prints the label.</b>
    */
  @Override
  public void paint(Graphics graphics)
  {
    graphics.setFont(parent.fonts.getTitleFont());
    // The baseline is at the bottom of the element, so the text sits inside its title row.
    graphics.drawString(title, position.x, position.y + height);
  }
}
