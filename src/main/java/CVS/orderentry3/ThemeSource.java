package CVS.orderentry3;

import java.awt.Color;
import java.awt.Font;

/**
 * What the position renderer draws: the item's bounds, its mode (0 for break-even), side, labels
 * and theme. Colours and flags are looked up by string key, not by order side.
 */
public interface ThemeSource
{
   public int getX();

   public int getTop();

   public int getHeight();

   public CVS.order.Side getSide();

   public int getMode();

   public LabelStyle getLabelStyle();

   public Font getFont();

   public Color getColor( String key );

   public boolean hasFlag( String key );

   public String getShortLabel();

   public String getDetailedLabel();
}
