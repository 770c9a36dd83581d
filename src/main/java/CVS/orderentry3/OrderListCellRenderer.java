/*
 * Renders list cells for orders, order entries, contingencies and scenarios by painting an icon
 * and a description itself. getListCellRendererComponent stores the cell value in a field and
 * hands the default renderer an empty string, so the default renderer paints only the background
 * and border. It also fixes a size wide enough for the text. paintComponent then reads the same
 * field to draw the icon and the text, and getIcon and getDisplayText choose what to show from the
 * value's runtime type.
 */
package CVS.orderentry3;

import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.IconLoader;
import CVS.order.Side;
import CVS.scenario.test.Scenario;
import CVS.contingency.OrderType;
import CVS.contingency.ContingencyUtils;
import CVS.contingency.OrderContingency;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import app.order.text.OrderStatusHelper;
import app.order.text.OrderText;
import CVS.util.ImageTools;
import CVS.util.MathUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;

public class OrderListCellRenderer extends DefaultListCellRenderer
{
  /**
   * Holds the value of the cell configured last; paintComponent relies on
   * getListCellRendererComponent having set it first.
   */
  private Object value;

  @Override
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
  {
    this.value = value;
    super.getListCellRendererComponent(list, "", index, isSelected, cellHasFocus);
    String text = this.getDisplayText(value);
    // 26 pixels are reserved ahead of the text and 5 after it, so a 120-pixel text needs 151.
    int keyWidth = 26;
    if (text != null)
    {
      keyWidth = keyWidth + this.getFontMetrics(list.getFont()).stringWidth(text) + 5;
    }
    // Clearing the preferred size makes getPreferredSize compute a fresh value instead of
    // returning the size fixed for the previous cell.
    this.setPreferredSize(null);
    int w = MathUtil.maxOf(new int[]{this.getPreferredSize().width, 100, keyWidth});
    // Cells are at least 30 pixels tall, or the list's fixed cell height when that is larger.
    int h = MathUtil.maxOf(new int[]{list.getFixedCellHeight(), 30});
    Dimension size = new Dimension(w, h);
    this.setMinimumSize(size);
    this.setMaximumSize(size);
    this.setPreferredSize(size);
    return this;
  }

  @Override
  public void paintComponent(Graphics graphics)
  {
    super.paintComponent(graphics);
    int x = 5;
    ImageIcon icon = this.getIcon(this.value);
    if (icon != null)
    {
      // Subtraction binds tighter than the shift, so this gives the centred top: a 30-pixel cell
      // and a 16-pixel icon give 7.
      int y = this.getHeight() - icon.getIconHeight() >> 1;
      graphics.drawImage(icon.getImage(), x, y, null);
      x = x + icon.getIconWidth() + 5;
    }
    String text = this.getDisplayText(this.value);
    if (text != null)
    {
      Graphics2D graphics2D = (Graphics2D)graphics;
      RenderingHintsCache hintsCache = RenderingHintsCache.getInstance();
      
      Dimension textSize = RenderingHintsCache.getInstance().getStringSize(graphics2D, graphics.getFont(), text);
      Map originalHints = hintsCache.getHints(graphics2D);
      // Desktop text hints are applied only for this drawString, and the previous hints are put
      // back afterwards.
      hintsCache.setHints(graphics2D, hintsCache.getDesktopHints());
      
      FontMetrics fm = graphics.getFontMetrics();
      // Adds the measured text height to the centred top to get the baseline for drawString.
      int y = (this.getHeight() - fm.getHeight() >> 1) + textSize.height;
      graphics.drawString(text, x, y);
      
      hintsCache.setHints(graphics2D, originalHints);
    }
  }

  private ImageIcon getIcon(Object item)
  {
    if (item instanceof CVSOrder)
    {
      CVSOrder o = (CVSOrder)item;
      return OrderStatusHelper.getOrderIcon(o);
    }
    else if (item instanceof OrderEntry)
    {
      OrderEntry oe = (OrderEntry)item;
      // No side or no quantity yet: greyed-out buy icon
      if (oe.getSide() == null || oe.getOrderQuantity() == 0)
      {
        return ImageTools.toGrayIcon(IconLoader.loadIcon("oe buy position"));
      }
      // A side other than BUY or SELL falls through to the final null, so no icon is drawn and the
      // text starts at x 5.
      if (oe.getSide() == Side.BUY)
      {
        return IconLoader.loadIcon("oe buy position");
      }
      if (oe.getSide() == Side.SELL)
      {
        return IconLoader.loadIcon("oe sell position");
      }
    }
    else if (item instanceof OrderContingency)
    {
      OrderContingency oc = (OrderContingency)item;
      OrderType ct = oc.getOrderInfo().getOrderType();
      if (OrderType.isEntry(ct))
      {
        return IconLoader.loadIcon("oe entry contingency");
      }
      else if (OrderType.isExit(ct))
      {
        return IconLoader.loadIcon("oe exit contingency");
      }
    }
    return null;
  }

  private String getDisplayText(Object item)
  {
    if (item instanceof CVSOrder)
    {
      CVSOrder o = (CVSOrder)item;
      // The boolean passed is true for orders that are not unplaced.
      return OrderStatusHelper.describeOrderAutoPrefixed(o, !OrderStatusHelper.isUnplaced(o)) + ", " + OrderStatusHelper.describeOrderAdapter(o);
    }
    
    else if (item instanceof OrderEntry)
    {
      OrderEntry oe = (OrderEntry)item;
      return OrderText.describeOrderByMode(oe);
    }
    
    else if (item instanceof OrderContingency)
    {
      OrderContingency oc = (OrderContingency) item;
      return ContingencyUtils.describe(oc);
    }
    
    else if (item instanceof Scenario)
    {
      Scenario sc = (Scenario)item;
      return sc.getName();
    }
    
    else
    {
      // Any other value shows its string form, and a null cell shows the text null.
      return String.valueOf(item);
    }
  }
}
