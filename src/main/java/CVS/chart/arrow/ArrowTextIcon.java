/*
 * Draws a rounded toolbar pad that shows an optional tinted icon, a line of text and a two-stroke
 * chevron near the right edge. The font drives the whole layout: updateFont picks the theme font,
 * and updateSize derives the arrow size, padding, gaps, icon size and total size from it, then
 * places the icon and text. Positions are stored in absolute coordinates, so setLocation
 * recomputes them after every move. paint reads only these precomputed values and does no layout
 * of its own.
 */
package CVS.chart.arrow;

import CVS.ComponentsV2.CachedFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.IconLoader;
import CVS.chart.toolbar.pad.PadAppearance;
import CVS.q.c.layout.TextPainter;
import CVS.util.ErrorReporter;
import CVS.util.ImageTools;
import CVS.util.SwingUtils2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;

import javax.swing.ImageIcon;

/**
 * Pad component that displays text, an icon and an arrow.
 */
public class ArrowTextIcon extends ToolPadElement {
  /**
   * Text used in paint and measured in updateSize; setContent replaces it.
   */
  private final String label;
  private String text;
  /**
   * Only the width and height are measured; x is the left edge and y the text baseline, both in
   * absolute coordinates.
   */
  private Rectangle textBounds;
  private ImageIcon icon;
  private String smallIconPath;
  private String largeIconPath;
  /**
   * Absolute top-left corner of the icon; reset to 0,0 whenever no icon is loaded.
   */
  private Point iconLocation;
  private Font font;
  private int arrowSize;
  private int padding;
  private int gap;
  private Stroke arrowStroke;
  private int arrowGap;

  public ArrowTextIcon( String label, String text, PadAppearance champa ) {
    super( champa );
    this.label = label;
    this.text = text;
    // Both holders must exist before updateFont runs, because updateSize writes into them.
    textBounds = new Rectangle();
    iconLocation = new Point();
    this.setEnabled( true );
    updateFont();
  }

  @Override
  public void setLocation( int px, int py ) {
    super.setLocation( px, py );
    // The icon and text positions include the component's own x and y, so they are stale after a
    // move until these two calls run.
    updateTextPosition();
    updateIconPosition();
  }
  
  /**
   * Returns the direction the arrow is to point: 0 down, 1 up, 2 right, 3 left.
   * @return the arrow direction
   */
  protected byte getArrowDirection() {
    return 2;
  }

  public void paint( Graphics g ) {
    if( !isEnabled() ) {
      return;
    }
    Graphics2D g2 = ( Graphics2D ) g;
    PadAppearance cma = getChartModel();
    // Without an appearance the item draws nothing, not even its background.
    if( cma == null ) {
      return;
    }
    Color origColor = g2.getColor();
    RenderingHints origHints = g2.getRenderingHints();
    g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
    Rectangle rect = this.getBounds();
    Color backColor = getBackgroundColor();
    g2.setColor( backColor );
    g2.fillRoundRect( rect.x, rect.y, rect.width, rect.height, 9, 9 );
    // Only the background is antialiased; the original hints are restored before the icon and text
    // are drawn.
    g2.setRenderingHints( origHints );

    if( icon != null ) {
      g2.drawImage ( icon.getImage(), iconLocation.x, iconLocation.y, null );
    }

    Color fgColor = getForegroundColor();
    g2.setColor( fgColor );
    TextPainter.drawText( g2, getText(), textBounds.x, textBounds.y, getForegroundColor(), getBackgroundColor(), font );

    drawArrow( g, rect, getForegroundColor() );

    // Draw a translucent surface if item is disabled (but still visible)
    if( !isVisible() ) {
      g.setColor( new Color( 255, 255, 255, 120 ) );
      g.fillRoundRect( rect.x, rect.y, rect.width, rect.height, 9, 9 );
    }
    // Clean up
    g2.setColor( origColor );

  }
  /**
   * Draws the arrow for this item.
   * @param g the <code>Graphics</code> instance for paintng
   * @param rect the bounds of this item
   * @param color the color to use
   */
  private void drawArrow( Graphics g, Rectangle rect, Color color ) {
    // Stroke, colour and antialiasing are saved and restored so the arrow settings do not leak
    // into later painting.
    Graphics2D g2 = ( Graphics2D ) g;
    Stroke origStroke = g2.getStroke();
    Color origColor = g2.getColor();
    Object origAA = g2.getRenderingHint( RenderingHints.KEY_ANTIALIASING );

    g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
    g2.setStroke( getArrowStroke() );
    g2.setColor( color );
    int gapSize = getArrowGap();
    drawArrowShape( g2, getArrowDirection(), rect, gapSize );
    
    g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, origAA );
    g2.setStroke( origStroke );
    g2.setColor( origColor );
  }
  private void drawArrowShape( Graphics g, byte direction, Rectangle rect, int gapSize ) {
    int x;
    int y;
    switch( direction ) {
      case 0:
      case 1:
        // The tip sits arrowSize plus one gap left of the right edge; the vertical centre is
        // pushed down by half a gap to make room for the V, whose depth equals the gap.
        x = ( rect.x + rect.width ) - gapSize - getArrowSize();
        y = rect.y + gapSize + ( ( rect.height -gapSize ) / 2 );
        if( direction == 0 ) {
          g.drawLine( x - gapSize, y - gapSize, x, y );
          g.drawLine( x, y,  x + gapSize, y - gapSize );
        }
        else {
          g.drawLine( x - gapSize, y, x,  y - gapSize );
          g.drawLine( x, y - gapSize,  x + gapSize, y );
        }
        break;
      case 2:
      case 3:
        // Example: bounds 0,0 100x40 with gap 6 and arrowSize 8 give x 86 and y 20, so direction 2
        // draws from 80,14 to the tip 86,20 and back to 80,26.
        x = ( rect.x + rect.width ) - gapSize - getArrowSize();
        y = rect.y + rect.height / 2;
        if( direction == 2 ) {
          g.drawLine( x - gapSize, y - gapSize, x,  y );
          g.drawLine( x, y,  x - gapSize, y + gapSize );
        }
        else {
          // For direction 3 both strokes start at x - gap, so the left-pointing tip lies one gap
          // left of the right-pointing tip. A direction value other than 0 to 3 draws nothing.
          g.drawLine( x - gapSize, y,  x, y - gapSize );
          g.drawLine( x - gapSize, y,  x, y + gapSize );
        }
    }
  }
  protected int getArrowGap() {
    return arrowGap;
  }
  protected Stroke getArrowStroke() {
    if( arrowStroke == null ) {
      // Created once on first use as a 2-pixel line with round caps and reused afterwards.
      arrowStroke = new BasicStroke( 2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER );
    }
    return arrowStroke;
  }
  protected int getArrowSize() {
    return arrowSize;
  }
  public void setContent( String text, String smallIcon, String largeIcon ) {
    String stxt = this.text;
    // The text is replaced only when it differs. The icon paths are always replaced, and
    // updateSize then reloads the icon and resizes the item.
    if( stxt == null || !stxt.equals( text ) ) {
      this.text = text;
    }
    smallIconPath = smallIcon;
    largeIconPath = largeIcon;
    updateSize();
  }
  public String getText() {
    return text;
  }
  public String getLabel() {
    return label;
  }
  /**
   * Regenerate the text font. 
   * Existing font is compared to font set up by the current chart model appearance, to keep things quick.  
   */
  public void updateFont() {
    PadAppearance cma = getChartModel();
    Font oldFont = this.font;
    Font newFont = getThemeFont( cma );
    // Layout is skipped when the theme font is unchanged; the first call always runs it because
    // the font starts out null.
    if( oldFont != null && oldFont.equals( newFont ) ){
      return;
    }
    this.font = newFont;
    updateSize();
  }
  protected Font getThemeFont( PadAppearance cma ) {
    Font f = FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN );
    if( cma != null ) {
      // The appearance's bold font takes precedence; the plain default font is used only when
      // there is no appearance.
      f = cma.getBoldFont();
    }
    return f;
  }

  /**
   * Updates size of text and icon and calls updateIconPosition and updateTextPosition to update their locations.
   */
  private void updateSize(){
    // Nothing is sized until a font exists; updateFont always sets one before calling this.
    Font font = this.font;
    if( font == null ) {
      return;
    }
    try {
      FontMetrics fmtr = CachedFont.getMetrics( font );
      int fontSize = font.getSize();
      arrowSize = ( int ) SwingUtils2.linearScale( 5, 12, fontSize  );
      padding = ( int ) SwingUtils2.linearScale( 8, 14, fontSize  );
      gap = ( int ) SwingUtils2.linearScale( 5, 15, fontSize  );
      String text = getText();
      int twidth = text == null ? 0 : fmtr.stringWidth( text );
      int theight = fmtr.getMaxAscent();
      // The text height never drops below 20. Example: with max ascent 14 and padding 10, the
      // height becomes 20 + 2 * 10 = 40 and the icon size 30.
      if( theight < 20 ) {
        theight = 20;
      }
      textBounds.height = theight;
      textBounds.width = twidth;
      arrowGap = ( int ) SwingUtils2.linearScale( 4, 14, font.getSize()  );
      int totalHeight = theight + ( padding * 2 );
      int iconSize =totalHeight - 10;
      updateIcon( font, iconSize );
      // Besides the icon and text, the width reserves three arrow sizes, the gap, the arrow gap
      // and 5 more pixels. Any thrown error is reported rather than propagated, which can leave
      // the item partly resized.
      int totalWidth = ( icon == null ? 0 : icon.getIconWidth() ) + ( arrowSize ) + twidth + gap + getArrowGap() + 5 + arrowSize * 2;
      setSize( totalWidth, totalHeight );
      updateIconPosition( );
      updateTextPosition( );
    }
    catch( Throwable th ) {
      ErrorReporter.report( th, this.getClass(), "Text and Icon With Arrow - update components size" );
    }
  }
  private void updateIcon( Font font, int iconSize ) {
    if( iconSize > 0 ) {
      // Below 16 pixels the small icon path is used, otherwise the large one, so the 30 in the
      // example above loads the large path.
      String iconPath = iconSize < 16 ? smallIconPath : largeIconPath;
      if( iconPath != null ) {
        try {
          icon = IconLoader.loadIconSized( iconPath, iconSize, iconSize );
          // The icon is tinted with the foreground colour at load time, so a later colour change
          // appears only after the icon is reloaded.
          icon = ImageTools.colorizeIcon( icon, getForegroundColor() );
        }
        catch( Throwable th ) {
          // If loading fails, the previously loaded icon stays. If only the tinting fails, the
          // icon stays untinted.
          ErrorReporter.report( th, this.getClass(), "Text and Icon with arrow component - update icons" );
        }
      }
      else {
        icon = null;
        iconLocation.y = iconLocation.x = 0;
      }
    }
    else {
      icon = null;
      iconLocation.y = iconLocation.x = 0;
    }
  }
  private void updateIconPosition() {
    Rectangle bounds = this.getBounds();
    int iconHeight = 0;
    if( icon != null ) {
      iconHeight = icon.getIconHeight();
    }
    // The icon starts two arrow sizes in from the left edge and is centred vertically; with no
    // icon its height counts as 0.
    iconLocation.x = bounds.x + ( arrowSize * 2 );
    iconLocation.y = bounds.y + ( bounds.height - iconHeight ) / 2;
    
  }
  private void updateTextPosition() {
    Font font = this.font;
    if( font == null ) {
      return;
    }
    try {
      FontMetrics fmtr = CachedFont.getMetrics( font );
      int iconWidth = 0;
      if( icon != null ) {
        iconWidth = icon.getIconWidth() + ( arrowSize * 2 );
      }
      Rectangle bounds = this.getBounds();
      // The text starts after the icon plus another two arrow sizes; with no icon it uses the same
      // left inset as the icon would.
      textBounds.x = iconWidth + bounds.x + ( arrowSize * 2 );
      // Centres the font's line height inside the bounds, then adds the ascent so y becomes the
      // baseline that drawText expects.
      textBounds.y = bounds.y + ( bounds.height - fmtr.getHeight() ) / 2 + fmtr.getAscent();
    }
    catch( Throwable th ) {
      ErrorReporter.report( th, this.getClass(), "Text and Icon with arrow component - update text position" );
    }
  }
}
