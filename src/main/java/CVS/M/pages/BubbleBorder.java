/*
 * Draws the owning notification window's bubble outline and reports that window's padding as its
 * insets, so both come from state shared with NotificationWindow.
 */
package CVS.M.pages;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.util.Objects;

import javax.swing.border.AbstractBorder;

class BubbleBorder extends AbstractBorder {
  
  final NotificationWindow owner;

  BubbleBorder( final NotificationWindow owner ) {
    
    super();
    Objects.requireNonNull(owner);
    this.owner = owner;
  }
  
  @Override
  public Insets getBorderInsets( Component c ) { return owner.padding; }

  @Override
  public Insets getBorderInsets( Component c, Insets insets ) {
    // The passed insets object is ignored, and the owner's shared padding instance is returned
    // instead.
    return getBorderInsets(c);   
  }

  @Override
  public void paintBorder( 
      Component c, Graphics g, int x, int y, int width, int height ) {
    
    Graphics2D g2 = (Graphics2D) g;
    g2.setRenderingHints(owner.renderingHints);
    g2.setColor( owner.borderColor );
    g2.setStroke(new BasicStroke(1.5f));
       
    // Draws the shape the owner last built in showWindow and ignores the given x, y, width and
    // height.
    g2.draw(owner.borderShape);
  }
}
