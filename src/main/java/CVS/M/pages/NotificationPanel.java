/*
 * Content panel of the notification window. It paints its background, then a small cross near the
 * top-right corner, and writes the cross's square into the owner's closeBounds so mouseClicked can
 * test clicks against it.
 */
package CVS.M.pages;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.Objects;

import javax.swing.JPanel;

class NotificationPanel extends JPanel {
  
  final NotificationWindow owner;
  
  NotificationPanel( final NotificationWindow owner ) {
    
    super();
    
    Objects.requireNonNull(owner);
    this.owner = owner;
  }
  
  /**
    * Inherited from JComponent
   */
  @Override
  protected void paintComponent(Graphics g){

    Graphics2D g2 = (Graphics2D) g;

    super.paintComponent(g2);
    
    g2.setRenderingHints(owner.renderingHints);
    Stroke oldStroke = g2.getStroke();
    g2.setStroke(new BasicStroke(1.5f));
    
    int pad = 4;
    int size = 10;
    int closeX = 0;
    int closeY = 0;
    
    // Example: a contentWidth of 200 puts the 10 px square at x 186, y 4. The two diagonals are
    // inset 2 px inside it.
    closeX += owner.contentWidth - size - pad;
    closeY += pad;
   
    owner.closeBounds.setBounds(closeX, closeY, size, size );
    
    g2.drawLine(
      owner.closeBounds.x + 2, owner.closeBounds.y + 2, 
      owner.closeBounds.x + size - 2, owner.closeBounds.y + size - 2);
    
    g2.drawLine(
      owner.closeBounds.x + size - 2, owner.closeBounds.y + 2, 
      owner.closeBounds.x + 2, owner.closeBounds.y + size - 2);
    // Restores the incoming stroke, because the same Graphics is used for the rest of the
    // painting.
    g2.setStroke(oldStroke);
  }
}
