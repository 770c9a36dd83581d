/*
 * Hotspot that paints its base content, then draws an image icon centered in its bounds.
 */
package chart.conditionalorders;

import CVS.chart.InteractionMode;

import java.awt.Graphics;

import javax.swing.ImageIcon;

class IconHandle extends Hotspot {
  
  private ImageIcon icon;
  
  public IconHandle(HandleHost host, ImageIcon icon) {
    super(host);
    this.icon = icon;
  }
  
  @Override
  public void release() {
    if (isReleased2() == true)
      return;
    
    super.release();
  }
  
  @Override
  protected void paintContent(Graphics graphics, InteractionMode mode) {
    super.paintContent(graphics, mode);
    
    final var iconWidth = icon.getIconWidth();
    final var iconHeight = icon.getIconHeight();
    // Centering example: a 20-pixel-wide hotspot at x=10 with a 16-pixel icon gives 10 + (20-16)/2
    // = 12. Integer division rounds odd slack down.
    final var iconX = getX() + (getWidth() - iconWidth) / 2;
    final var iconY = getY() + (getHeight() - iconHeight) / 2;
    graphics.drawImage(icon.getImage(), iconX, iconY, null);
  }
  
}
