/*
 * Mutable description of how a cell's text is drawn: foreground and background colors, font style,
 * font name and icon name. The defaults are white on black, plain style, and no font or icon.
 * equals and hashCode use only the two colors and the font name, so styles that differ only in
 * font style, icon or index are equal and hash alike.
 */
package CVS.order.columns;

import CVS.ComponentsV2.FontStyle;

import java.awt.Color;
import java.awt.Font;

public class TextStyle
  {
    /**
     * Set to -1 on construction; no code shown here changes or reads it.
     */
    private int index;
    private Color foreground = Color.WHITE;
    private Color background = Color.BLACK;
    private FontStyle fontStyle = FontStyle.STYLE_PLAIN;
    private String fontName = null;
    private String iconName = null;

    
    public TextStyle()
      {
        index = -1;
      }

    
    @Override
    public boolean equals(Object o)
      {
        if (o instanceof TextStyle)
          {
            TextStyle also = (TextStyle)o;
            if (!also.foreground.equals(foreground))
              return false;
            
            if (!also.background.equals(background))
              return false;
            
            // Font names match when both are null or both are equal strings; one null and one set
            // means unequal.
            if (also.fontName != null && fontName != null)
              {
                if (!also.fontName.equals(fontName))
                  return false;
              }
            else if (fontName != null && also.fontName == null)
              return false;
            else if (fontName == null && also.fontName != null)
              return false;
            
            return true;
          }
        return false;
      }

    
    @Override
    public int hashCode()
      {
        // Seeds with 23 and folds in the same three fields that equals compares, which keeps the
        // hashes of equal styles equal.
        return HashCodeUtil.hashObject(HashCodeUtil.hashObject(HashCodeUtil.hashObject(23, foreground), background), fontName);
      }
    

    public Color getForeground()
      {
        return foreground;
      }
    

    public void setForeground(Color x)
      {
        foreground = x;
      }
    

    public Color getBackground()
      {
        return background;
      }
    

    public void setBackground(Color x)
      {
        background = x;
      }
    

    public FontStyle getFontStyle()
      {
        return fontStyle;
      }
    

    public void setFontStyle(FontStyle x)
      {
        fontStyle = x;
      }
    

    public String getFontName()
      {
        return fontName;
      }
    

    public void setFontName(String x)
      {
        fontName = x;
      }


    /**
     * Same effect as setFontStyle.
     */
    public void setStyle(FontStyle x)
      {
        setFontStyle(x);
      }


    /**
     * Takes the name and the bold/italic style of the given font; null leaves the style as it is.
     */
    public void setFont(Font x)
      {
        if (x == null)
          return;
        // Font.getStyle returns AWT's PLAIN, BOLD and ITALIC bits, which FontStyle.fromValue turns
        // into a FontStyle.
        fontName = x.getName();
        fontStyle = FontStyle.fromValue(x.getStyle());
      }


    public String getIconName()
      {
        return iconName;
      }


    public void setIconName(String x)
      {
        iconName = x;
      }
  }
