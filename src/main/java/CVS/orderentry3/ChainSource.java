package CVS.orderentry3;

import CVS.accounts.combo.BitFlags;

import java.awt.Color;
import java.awt.Font;

/**
 * One order marker as OrderRenderer draws it: position, colours, fill flags, glyph switches and
 * label text.
 */
public interface ChainSource
{
   public Font getLabelFont();

   public boolean isFaded();

   public int getLabelX();

   public int getY();

   public int getHeight();

   public LabelStyle getLabelStyle();

   public Color getBaseColor();

   public Color tint(Color base);

   public String getText();

   public boolean hasAccessory();

   public BitFlags getFlags();

   public boolean isHighlighted();

   public boolean isLinked();

   public boolean isBadged();

   public String getShortLabel();

   public String getDetailedLabel();

   public boolean hasIcon();

   public Color getOutlineColor();
}
