package CVS.contract;

import java.awt.FontMetrics;
import java.awt.Graphics;
import CVS.collections.ObjectList;

/** <b>Prints the text in multiple lines, with exact given width. </b>
  */

class WrappedTextLabel extends PrintElement
{
  /**
   * Drawn at the left edge; the wrapped lines start at the indent column.
   */
  private String text;
  private ObjectList lines;
  private int separatorWidth;
  private int indent;
  final SymbolPrintable parent;

  /** <b>Creates the label for a security with it's name and description.</b>
    */
  public WrappedTextLabel(SymbolPrintable parent, int width, int indentation, String str1,
                          String str2, Graphics graphics)
  {
    super(parent);
    this.parent = parent;
    this.text = str1;
    this.width = width;
    this.indent = indentation;
    type = RowType.Symbol;
    graphics.setFont(parent.fonts.getFont());
    // Measured in the label font so paint can place " - " to end exactly at the indent column.
    separatorWidth = graphics.getFontMetrics().stringWidth(" - ");
    wrapText(str2, graphics.getFontMetrics());
    // Line heights plus one defaultRows gap between each pair of lines. For example, 3 lines of
    // height 12 with defaultRows 2 give 36 + 2 * 2 = 40.
    height = lines.size() * parent.fonts.getLineHeight() + SymbolPrintable.defaultRows * (lines.size() - 1);
  }

  /** <b>Prints the label.</b>
    */
  @Override
  public void paint(Graphics graphics)
  {
    graphics.setFont(parent.fonts.getFont());
    int x = position.x;
    int y = position.y + parent.fonts.getLineHeight();
    graphics.drawString(text, position.x, y);
    int x1 = x + indent;
    graphics.drawString(" - ", x1 - separatorWidth, y);
    for (int i = 0; i < lines.size(); i++)
    {
      graphics.drawString((String)lines.get(i), x1, y);
      // The gap is added only between lines, matching the height computed in the constructor.
      if (i < lines.size() - 1) y += SymbolPrintable.defaultRows;
      y += parent.fonts.getLineHeight();
    }
  }

  /**  Splits the text into lines fitting the width less the indentation;
    *  words wider than the whole width are cut to fit.
    */
  private void wrapText(String strs, FontMetrics met)
  {
    lines = new ObjectList(1);
    String[] parts = strs.split(" ");
    // Trims any word wider than the full width one character at a time until it fits.
    for (int i = 0; i < parts.length; i++)
      for (int size = met.stringWidth(parts[i]); size > width;
               size = met.stringWidth(parts[i])) parts[i] = parts[i].substring(0, parts[i].length() - 1);
    String add = "";
    String str = "";
    for (int i = 0; i < parts.length; i++)
    {
      add = str.length() == 0 ? parts[i] : " " + parts[i];
      int size = met.stringWidth(add);
      // The comparison is strict, so a line that would exactly fill width - indent wraps.
      if (met.stringWidth(str) + size < width - indent) str += add;
      else
      {
        lines.add(str);
        str = parts[i];
      }
      // Flushes the line still being built after the last word.
      if (i == parts.length - 1) lines.add(str);
    }
  }

}
