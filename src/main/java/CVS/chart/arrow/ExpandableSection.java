/*
 * Lays out a pad as a header with a separator line below it, followed by a vertical column of
 * equally sized, horizontally centred buttons. applySize gives every button the same size and
 * sizes the pad, and placeButtons then stacks the buttons from below the separator. paintSeparator
 * and getButtonAnchor use the same header-based geometry.
 */
package CVS.chart.arrow;

import chart.toolbar.ChartToolsModel;
import CVS.chart.toolbar.pad.PadAppearance;
import CVS.q.c.d.c.tooltip.TooltipController;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;

/**
 * Arrow pad for display of a section and items that are contained in this unit/section.
 */
public class ExpandableSection extends ChartToolPad {

  public ExpandableSection( PadAppearance champa, ChartToolsModel model, int width, int height, TooltipController tooltipController ) {
    super( champa, model, width, height, tooltipController );
  }
  @Override
  protected void applySize() {
    Rectangle header = getPadBounds();
    // Example: buttons 100 wide, spacing 4, header 90 wide and padding 8 give max(108, 106) = 108
    // for the pad width, while every button gets max(100, 90) = 100.
    int width = Math.max( getMaxButtonWidth() + ( getSpacing() * 2 ), header.width + ( getPadding() ) * 2 );
    int w = Math.max( getMaxButtonWidth(), header.width );
    int h = getMaxButtonHeight();
    getButtons().forEach( btn -> btn.setSize( w, h ));
    int height = getMaxButtonHeight();
    int nbr = getItemCount();
    int spacing = getSpacing();
    // The 1 pixel of separator plus the padding matches the start offset in placeButtons; spacing
    // is counted nbr + 2 times. Example: header 30 high, padding 8, three buttons 20 high and
    // spacing 4 give 30 + 1 + 8 + 60 + 20 = 119.
    int totalHeight = header.height + 1 + ( getPadding() ) +  ( height * nbr ) + ( spacing * ( nbr + 2 ) );
    setSize( width, totalHeight );
  }

  @Override
  protected void placeButtons() {
    Rectangle bounds = this.getBounds();
    Rectangle headerBounds = getPadBounds();
    // The indent centres a button of the maximum button width within the pad width.
    int indent = ( bounds.width - getMaxButtonWidth() ) / 2;
    int x = bounds.x + indent;
    int y = headerBounds.y + headerBounds.height + getPadding() + 1 + getSpacing();
    for( ToolButton btn : getButtons() ) {
      btn.setLocation( x, y );
      // Each button's own height advances y, so the stack follows the sizes set in applySize.
      y += ( btn.getHeight() + getSpacing() );
    }
  }

  @Override
  public void paintSeparator( Graphics2D g2, Color color, Rectangle headerBounds, Rectangle bounds ) {
    Color origColor = g2.getColor();
    Object origAA = g2.getRenderingHint( RenderingHints.KEY_ANTIALIASING );
    
    g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
    g2.setPaint( color );
    // The line runs one pixel in from each header edge, at padding below the bottom of the given
    // bounds.
    g2.drawLine( headerBounds.x + 1, bounds.y + bounds.height + getPadding(), 
        headerBounds.x + headerBounds.width - 1, bounds.y + bounds.height + getPadding());
    g2.setPaint( origColor );
    g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, origAA );
  }

  /**
   * Identifies and returns the anchor point for the specified child button.
   * @param label the label of the button
   * @return the anchor point at the right edge of this pad
   */
  @Override
  public Point getButtonAnchor( String label ) {
    Rectangle bounds = this.getBounds();
    Rectangle butBounds = getButtonBounds( label );
    // Anchors child pads at the pad's right edge, level with the top of the named button.
    return new Point( bounds.x + bounds.width, butBounds.y );
  }
  @Override
  protected int getStartX() {
    Rectangle bounds = this.getBounds();
    Rectangle padBounds = getPadBounds();
    // Centres the header horizontally within the pad.
    return bounds.x + ( bounds.width - padBounds.width ) / 2;
  }


}
