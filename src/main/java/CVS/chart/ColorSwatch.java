package CVS.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Objects;

import javax.swing.JPanel;

/**
 * A control for visually showing the selected color
 */
class ColorSwatch extends JPanel {
  private Color fillColor;
final ChartStylePanel owner;

  /**
   * @param owner the owning panel
   * @param initialColor the color with which to fill the circle
   */
  ColorSwatch(ChartStylePanel owner,Color initialColor) {
	super();
	Objects.requireNonNull(owner);
	this.owner = owner; 
    this.fillColor = initialColor;
    // The same 10x10 size is used as minimum, maximum and preferred, so layouts cannot stretch or
    // shrink the swatch.
    Dimension thisDimension = new Dimension(10, 10);
    
    this.setMinimumSize(thisDimension);
    this.setMaximumSize(thisDimension);
    this.setPreferredSize(thisDimension);
  }

  /**
   * Paints the circle using its <code>fillColor</code>.
   * @param g the {@link Graphics} context in which to paint
   */
  @Override
  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    g.setColor(fillColor);
    // Width-1 and height-1 are used because drawOval covers one pixel more than its size. A 10x10
    // panel gets a 9x9 oval that fits inside the bounds.
    g.fillOval(0, 0, getWidth() - 1, getHeight() - 1);
    g.setColor(Color.BLACK);
    g.drawOval(0, 0, getWidth() - 1, getHeight() - 1);
  }
}
