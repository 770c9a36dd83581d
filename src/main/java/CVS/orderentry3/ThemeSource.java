package CVS.orderentry3;

import java.awt.Color;
import java.awt.Font;

/**
 * Theme values for a display. Colours and flags are looked up by string key, not by order side.
 */
public interface ThemeSource
{
   public int getBorderWidth();

   public int getRowHeight();

   public int getSpacing();

   public CVS.order.Side getSide();

   public int getPriority();

   public LabelStyle getLabelStyle();

   public Font getFont();

   public Color getColor( String key );

   public boolean hasFlag( String key );

   public String getName();

   public String getTitle();
}
