/*
 * Paints a small box with the profit marker and the profit text side by side, serving as a P/L
 * line's hover tooltip. Its size is fixed at construction from the label sizes plus 5 px padding,
 * and PlLine moves it with setPosition. The style is shared, while both labels are released here.
 */
package CVS.chart.order;

import CVS.LifecycleObject;
import CVS.contract.Money;

import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class PlTooltip extends LifecycleObject implements Painter
{
  private PlLineStyle style;
  private Rectangle bounds;
  private int padding;
  private OrderMarker valueLabel;
  private ProfitLabel nameLabel;
    
    
  /**
   * Creates the tooltip for the specified profit.
   */
  public PlTooltip(PlLineStyle style, Money profit)
  {
    super();
    this.style = style;
    this.valueLabel = new OrderMarker(style, profit);
    this.nameLabel = new ProfitLabel(style, profit);
    this.padding = 5;
    // Width is three paddings around two labels, e.g. 5+40+5+60+5 = 115 px; height uses only the
    // text ascent.
    int w = padding + valueLabel.getWidth() + padding + nameLabel.getWidth() + padding;
    int h = padding + nameLabel.getAscent() + padding;
    this.bounds = new Rectangle(0, 0, w, h);
  } // constructor
  
  
  /**
   * Free the object from the memory.
   */
  @Override
  public void release()
  {
    if (isReleased())
      return;
    valueLabel.release();
    nameLabel.release();
    this.style = null;
    super.release();
  } // release
  
  
  public void setPosition(int x, int y)
  {
    // Only the location changes; the size set in the constructor stays.
    bounds.setLocation(x, y);
  } // setPosition
  
  
  /**
   * Draw the object in the specified graphics context.
   */
  @Override
  public void paint(Graphics g)
  {
    PlLineStyle style = this.style;
    if (style == null)
      return;
    Graphics2D g2 = (Graphics2D) g;
    Composite oldComposite = g2.getComposite();
    // The tooltip composite applies only to the background fill and is restored before the border
    // and labels.
    g2.setComposite(style.getComposite(CompositeKey.TOOLTIP));
    g.setColor(style.getColor(ColorKey.TOOLTIP));
    g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
    g2.setComposite(oldComposite);
    g.setColor(style.getColor(ColorKey.TEXT));
    g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);

    int x = bounds.x + padding;
    // Each label is centered vertically; height 25 and label height 15 give a 5 px offset.
    int y = bounds.y + (bounds.height - valueLabel.getHeight()) / 2;
    valueLabel.draw(g2, x, y);
    x += valueLabel.getWidth() + padding;
    y = bounds.y + (bounds.height - nameLabel.getAscent()) / 2;
    nameLabel.draw(g2, x, y);
  } // paint
  
} // class
