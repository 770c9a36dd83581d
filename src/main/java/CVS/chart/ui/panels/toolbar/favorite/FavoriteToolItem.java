/*
 * Shows one tool as a row with an icon, the tool's title and a star button, and routes clicks to a
 * FavoriteListener. updateFont sets the base font, and updateLayout measures the text and icon,
 * then calls setSize; setSize and setLocation in turn call layoutChildren to place the parts in
 * absolute coordinates. isOver doubles as the click handler, and textAt supplies tooltips. After
 * release the tool is null, so isEnabled is false and paint and isOver do nothing.
 */
package CVS.chart.ui.panels.toolbar.favorite;

import CVS.ComponentsV2.FallbackFont;
import CVS.IconLoader;
import CVS.chart.arrow.ChartToolItem;
import CVS.chart.arrow.ToolPadElement;
import CVS.chart.toolbar.pad.PadAppearance;
import CVS.i18n.Messages;
import CVS.q.c.d.c.tooltip.TooltipSource;
import CVS.q.c.layout.TextPainter;
import CVS.util.SwingUtils2;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.ImageIcon;

/**
 * Represents a single tool item with a favorite button.
 */
public class FavoriteToolItem extends ToolPadElement implements ClickHandler, TooltipSource {
  
  private FavoriteListener listener;
  private ChartToolItem tool;
  private Rectangle textBounds;
  private Rectangle iconBounds;
  private ImageIcon icon;
  private FavoriteButton favoriteButton;
  private Font font;
  private int padding;
  /**
   * Returns the natural height of a favorite tool item, based on font size.
   * @param f the favorite tools text component font
   * @return the preferred height of a favorite tool item
   */
  public static int getPreferredHeight( Font f ) {
    if( f == null ) {
      return 0;
    }
    FontMetrics fmtr = FallbackFont.getMetrics( f );
    int padding = getPadding( f );
    // The row height is the font's line height plus padding above and below.
    return fmtr.getHeight() + ( padding * 2 );
  }
  /**
   * @param f the favorite tools text component font
   * @return the preferred padding around text
   */
  private static int getPadding( Font f ) {
    if( f == null ) {
      return 0;
    }
    return ( int ) SwingUtils2.linearScale( 8, 18, f.getSize() );
  }
    
  
  /**
   * Constructor
   * @param champa the chart pad appearance instance
   * @param tool the tool item to display
   * @param listener the listener that wants to be notified of FavoriteToolItem events
   */
  public FavoriteToolItem( PadAppearance champa, ChartToolItem tool, FavoriteListener listener ) {
    super( champa );
    this.tool = tool;
    this.listener = listener;
    textBounds = new Rectangle();
    iconBounds = new Rectangle();
    // The star must exist before updateFont, because updateLayout reads its width and
    // layoutChildren positions it.
    favoriteButton = new FavoriteButton( champa, this );
    updateFont();
  }
  @Override
  public void release() {
    if( isReleased2() ) {
      return;
    }
    super.release();
    tool = null;
    listener = null;
  }
  @Override
  public boolean isEnabled() {
    // Also false once release has cleared the tool.
    return super.isEnabled() && tool != null;
  }
  public String getToolName() {
    return tool.getId();
  }

  @Override
  public Color getBackgroundColor() {
    PadAppearance cma = getChartModel();
    Color color;
    if( isSelected() ) {
      if( isHovered() && isVisible() ) {
        // Selected and hovered rows use the toggled hover colour and hovered rows use the hover
        // colour, but only when the row is visible; any other unselected row is white.
        color = cma.getToolButtonToggledMouseOverColor();
      }
      else {
        color = cma.getToolButtonToggleColor();
      }
    }
    else {
      if( isHovered() && isVisible() ) {
        color = cma.getToolButtonMouseOverColor();
      }
      else {
        color = Color.WHITE;
      }
    }
    return color;
  }

  @Override
  public Color getForegroundColor() {
    return getChartModel().getToolButtonFgColor();
  }

  public void paint( Graphics g ) {
    if( !isEnabled() ) {
      return;
    }
    ChartToolItem tool = this.tool;
    Graphics2D g2 = ( Graphics2D ) g;
    Rectangle rect = this.getBounds();

    g2.setColor( getBackgroundColor());
    g2.fillRect( rect.x, rect.y, rect.width, rect.height );

    Rectangle bounds = this.getBounds();
    if( icon != null ) {
      drawIcon( g, iconBounds.x, iconBounds.y, icon );
    }
    // The text is drawn at the baseline that layoutChildren stored in textBounds.y.
    TextPainter.drawText( g, tool.getTitle(), textBounds.x, textBounds.y, getForegroundColor(), 
        getBackgroundColor(), font );

    // Draw a translucent surface if item is disabled (but still visible)
    if( !isVisible() ) {
      PadAppearance cma = getChartModel();
      Color bkgColor = cma.getDisabledComponentBgColor();
      Color origColor = g.getColor();
      g.setColor( bkgColor );
      g.fillRect( bounds.x, bounds.y, bounds.width, bounds.height );
      g.setColor( origColor );
    }

    // The star is painted after the overlay, so it is not dimmed when the row is not visible.
    favoriteButton.paint( g );
  }
  private void drawIcon( Graphics g, int x, int y, ImageIcon icon ) {
    ( ( Graphics2D ) g ).drawImage( icon.getImage(), x, y, null );
  }
  public void setTool( ChartToolItem tool ) {
    this.tool = tool;
    // Only the icon and star size are refreshed here; the text bounds and overall size keep their
    // earlier values until updateLayout runs.
    updateIconBounds( font, getPreferredHeight( font ) );
  }
  public void updateFont() {
    PadAppearance cma = getChartModel();
    if( cma == null ) {
      return;
    }
    Font newFont = cma.getBaseFont();
    Font oldFont = font;
    if( oldFont != null && oldFont.equals( newFont ) ) {
      return;
    }
    font = newFont;
    updateLayout();
  }
  public void updateLayout() {
    Font font = this.font;
    if( font == null || tool == null ) {
      return;
    }
   
    FontMetrics fmtr = FallbackFont.getMetrics( font );
    // Padding has to be set before updateIconBounds, which subtracts it from the row height.
    padding = getPadding( font );
   
    updateTextBounds( fmtr );
    updateIconBounds( font, getPreferredHeight( font ) );
    // The width is the icon, 15 pixels, the text, 15 pixels, the star and padding on both sides;
    // setSize then triggers layoutChildren.
    setSize( iconBounds.width + 15 + textBounds.width + 15 + favoriteButton.getWidth() + padding * 2, getPreferredHeight( font ) ); 
    
  }
  /**
   * Updates the size of the text bounds
   * @param fmtr the FontMetrics instance
   */
  protected void updateTextBounds( FontMetrics fmtr ) {
    String text = tool.getTitle();
    // A null title leaves the previous text measurements in place.
    if( text == null ) {
      return;
    }
    int width = fmtr.stringWidth( text );
    // The ascent is stored as the height; layoutChildren uses it to centre the baseline.
    int height = fmtr.getAscent();
    textBounds.width = width;
    textBounds.height = height;
  }
  
  protected void updateIconBounds( Font f, int height ) {
    if( tool == null ) {
      return;
    }
    // Example: line height 16 and padding 10 give a height of 36, so the icon is 26 pixels and the
    // path comes from getTooltip; below 16 pixels getIcon is used.
    int iconSize = height - padding;
    if( iconSize > 0 ) {
      String iconPath = iconSize >= 16 ? tool.getTooltip() : tool.getIcon();
      if( iconPath != null ) {
        icon = IconLoader.loadIconSized( iconPath, iconSize, iconSize );
        iconBounds.height = iconSize;
        iconBounds.width = iconSize;
      }
      else {
        icon = null;
        iconBounds.width = iconBounds.height = 0;
      }

      // The star is scaled from the font size, with 12 used when there is no font, and is resized
      // only when the icon size is positive.
      int starSize = ( int ) SwingUtils2.linearScale( 14, 28, f != null ? f.getSize() : 12 );
      favoriteButton.setSize( starSize, starSize );
    }
    else {
      icon = null;
      iconBounds.width = iconBounds.height = 0;
    }
  }

  
  protected void layoutChildren() {
    Rectangle bounds = this.getBounds();
    int x = bounds.x;
    int y = 0;
    ImageIcon imageIcon = icon;
    int pad = padding;
    x += pad;
    if( imageIcon != null ) {
      Rectangle ib = iconBounds;
      // The icon is inset by the padding and centred vertically, and the text then starts one more
      // padding to its right; without an icon the text starts at the left padding.
      ib.x = bounds.x + pad;
      ib.y = bounds.y + ( bounds.height - ib.height ) / 2;
      x = ib.x + ib.width + pad;
    }
    Rectangle b = bounds;
    FontMetrics fm = FallbackFont.getMetrics( font );
    // Places the baseline so that text as tall as the ascent is centred. Example: height 36 and
    // ascent 12 put it 24 pixels below the top.
    y = b.y + ( b.height + textBounds.height ) / 2;
    textBounds.x = x;
    textBounds.y = y;
    
    // layout button
    x = b.x + b.width - favoriteButton.getWidth() - pad;
    // The star is right-aligned inside the padding and centred vertically.
    y = b.y + ( b.height - favoriteButton.getHeight() ) / 2;
    favoriteButton.setLocation( x, y );
  }
  
  @Override
  public boolean updateHover( int px, int py ) {
    // Non-short-circuit OR, so the favorite button is always updated as well
    return ( isEnabled() && super.updateHover( px, py ) ) | favoriteButton.updateHover( px, py );
  }
  
  @Override
  public boolean isOver( int px, int py ) {
    boolean result = false;
    if( isEnabled() ) {
      // This hit test has side effects. A hit on the star toggles the favorite, and a hit elsewhere
      // on a visible item calls removeFavorite. The star is checked first, so it wins where the
      // two overlap.
      result = favoriteButton.isOver( px, py );
      if(result) {
        if( isFavorite() ) {
          listener.removeFavorite( getToolName() );
        }
        else {
          listener.addFavorite( getToolName() );
        }
      }
      else {
        result = ( isEnabled() && isVisible() && super.isOver( px, py ) );
        if( result ) {
          listener.removeFavorite( getToolName() );
        }
      }
    }
    return result;
  }
  
  @Override
  public void setLocation( int px, int py ) {
    super.setLocation( px, py );
    // The children are stored in absolute coordinates, so every move or resize lays them out
    // again.
    layoutChildren();;
  }
  @Override
  public void setSize( int width, int height ) {
    super.setSize( width, height );
    layoutChildren();
  }
  @Override
  public boolean isVisible() {
    // The tool's default flag sets visibility, which controls the dimming overlay, the hover
    // colours and whether a click on the row body counts.
    return tool.isDefault();
  }

  private boolean isOnFavoriteButton( int px, int py ) {
    return favoriteButton == null ? false : favoriteButton.hitTest( px, py );
  }
  public boolean isSelected() {
    ChartToolItem itm = this.tool;
    return itm == null ? false : itm.isSelected();
  }
  @Override
  public boolean isFavorite() {
    ChartToolItem itm = this.tool;
    return itm == null ? false : itm.isSelectable();
  }
  @Override
  public String textAt( int x, int y ) {
    if( !hitTest( x, y ) ) {
      return null;
    }
    String msg = null;
    // The remove or add message follows isSelectable, the same flag isFavorite reads, so the
    // tooltip matches what a click on the star will do.
    if( isOnFavoriteButton( x, y ) ) {
      if( tool.isSelectable() ) {
        msg = Messages.getMessage( "Charts", "id_remove_chart_tool_from_favorites" );
      }
      else {
        msg = Messages.getMessage( "Charts", "id_add_chart_tool_to_favorites" );
      }
    }
    else {
      msg = tool.getDescription();
    }
    return msg;
  }
  
  
}
