/*
 * Describes how one displayed element is drawn: border, row height, indent, font and text styling,
 * a colour chosen per order side, a background, visibility and enabled state, and its name, label
 * and tooltip text.
 */
package CVS.orderentry3;

import java.awt.Color;
import java.awt.Font;

public interface DisplayStyle
{
   public int getBorderWidth();

   public int getRowHeight();

   public int getIndent();

   public Color getColor( CVS.order.Side side );

   public Color getBackground();

   public CVS.accounts.combo.BitFlags getFlags();

   public CVS.order.Side getSide();

   public boolean isBold();

   public Font getFont();

   public boolean isItalic();

   public boolean isUnderlined();

   public boolean isShown();

   public boolean isEnabled();

   public boolean isVisible();

   public LabelStyle getLabelStyle();

   public String getName();

   public String getTooltip();

   public String getLabel();
}
