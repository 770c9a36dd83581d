/*
 * Paints the owning row's header labels as a column of strings, one per text line, in the owner's
 * settings colors. The owner fills the list through clearLabels and addLabel, and paintComponent
 * draws whatever the list holds at the time. Rendering hints are switched to the desktop set for
 * the drawing and restored afterwards, so the Graphics object is handed back as it came.
 */
package CVS.options.allmonths;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.collections.ObjectList;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Map;

class HeaderLabelPanel extends ComponentPanel
{
  private ColumnFontInfo style;

  private final ObjectList labelItems;

  /**
   * Supplies the settings model for the colors and the price-name option, and its pixel bounds for
   * the separator line.
   */
  final ContractRowPanel owner;

  public HeaderLabelPanel( ContractRowPanel owner, ColumnFontInfo style )
  {
    this.owner = owner;
    this.style = style;
    labelItems = new ObjectList( 4 );

    // Light yellow is only the starting color; each paint replaces it with the model's header
    // background.
    setBackground( new Color( 255, 255, 150 ) );
  }

  @Override
  public void dispose()
  {
    if (canClose())
      return;

    labelItems.release();
    style = null;
    super.dispose();
  }

  public void addLabel( String s )
  {
    labelItems.add( s );
  }

  public void clearLabels()
  {
    labelItems.clear();
  }

  @Override
  public void paintComponent( Graphics graphics )
  {
    super.paintComponent( graphics );

    RenderingHintsCache hints = RenderingHintsCache.getInstance();
    Graphics2D g2 = (Graphics2D) graphics;
    Map currentHints = hints.getHints( g2 );
    hints.setHints( g2, hints.getDesktopHints() );

    graphics.setFont( style.getFont() );
    graphics.setColor( owner.model.getColor( "Header Content Foreground" ) );

    int x = 2;
    // The first baseline sits two lines plus 4 px down; with a line height of 14 that is y = 32.
    int y = style.getLineHeight() * 2 + 4;
    String last = (String) labelItems.last();
    for (int j = 0; j < labelItems.size(); j++)
    {
      graphics.drawString( (String) labelItems.get( j ), x, y );
      y += style.getLineHeight();

      String next = (String) labelItems.get( j + 1 );
      // the price name label sits below a separator line at the bottom of the panel
      if (((Boolean) owner.model.getProperty( "Show the price name" )).booleanValue())
        if (last.equals( next ))
        {
          // With a row height of 85 and a line height of 14 the line is at 85 - 28 - 4 = 53, and
          // the next label's baseline becomes 53 plus the font ascent.
          int lineY = owner.bounds.height - 2 * style.getLineHeight() - 4;
          graphics.drawLine( 0, lineY, x + owner.bounds.width, lineY );
          y = lineY + style.getMetrics().getAscent();
        }
    }

    setBackground( owner.model.getColor( "Header Content Background" ) );
    // Restores the hints saved before drawing.
    hints.setHints( g2, currentHints );
  }

}
