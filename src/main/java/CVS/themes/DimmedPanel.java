/*
 * Provides a focusable overlay that paints a translucent dark gray fill over whatever lies beneath
 * it. Its click and motion listeners pull keyboard focus back to the panel and consume the mouse
 * events.
 */
package CVS.themes;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

public class DimmedPanel extends JPanel
{
  public DimmedPanel()
  {
    this.setFocusable(true);
    this.setFocusCycleRoot(true);

    setOpaque(false);
    addMouseListener(new FocusClickListener(this));
    addMouseMotionListener(new FocusMotionListener(this));
  }



  /**
   * Paint panel
   * 
   * @param g Graphics
   */
  protected void paintComponent(Graphics g)
  {
    // create semi-transparent gray background
    g.setColor(new Color(0.2f, 0.2f, 0.2f, 0.45f));
    g.fillRect(0, 0, getSize().width, getSize().height);
  }
}
