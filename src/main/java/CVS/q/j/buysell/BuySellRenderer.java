/*
 * Renders a table cell as a panel with the value text centred between an "S" button on the west
 * edge and a "B" button on the east edge. Each render first runs the delegate renderer and copies
 * its background, foreground and font onto the panel, the text and both buttons, then writes the
 * value text. The same instance is returned for every cell. The hit tests and bounds methods place
 * the sell button against the left inset and the buy button against the right inset, relative to a
 * cell rectangle the caller passes in. This lets clicks and hovers on a rendered cell be mapped
 * back to a button.
 */
package CVS.q.j.buysell;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ThemeColors;
import CVS.text.PipLabel;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * The buy / sell on last renderer.
 */
class BuySellRenderer 
  extends ComponentPanel 
  implements TableCellRenderer
{
  /** representation of a value */
  private PipLabel text = null;
  
  /** buy and sell button */
  private SideButton buyButton = null;
  /**
   * Sits on the west edge, so its area starts at the left inset rather than being measured from
   * the cell width.
   */
  private SideButton sellButton = null;
  
  /** the delegate that provides the "real" rendering of the component */
  private TableCellRenderer delegate = null;
  
  
  
  /* Construction                                                                 */
  /*------------------------------------------------------------------------------*/
  public BuySellRenderer()
  {
    text = new PipLabel();
    text.setHorizontalAlignment(SwingConstants.CENTER);
    buyButton = new SideButton(ThemeColors.ON_STEEL_TEXT, 
                               ThemeColors.STEEL_BLUE, "B");
    sellButton = new SideButton(ThemeColors.ON_SOFT_RED_TEXT, 
                                ThemeColors.SOFT_RED, "S");
    setLayout(new BorderLayout(5,0));
    add(text, BorderLayout.CENTER);
    add(buyButton, BorderLayout.EAST);
    add(sellButton, BorderLayout.WEST);
    // The insets here are top 1, left 3, bottom 1 and right 1, the mirror of the buy-only
    // renderer. isSellHit and sellButtonBounds start at the left inset of 3, and the buy-side
    // methods subtract the right inset of 1.
    setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 1));
    return;
  }
  /*                                                                        */
  /*------------------------------------------------------------------------*/
  
  
  
  /* Overridden Parent Methods                                                */
  /*--------------------------------------------------------------------------*/
  @Override
  public void release()
  {
    // When canClose() reports true nothing happens; otherwise the delegate is dropped and the
    // parent release runs.
    if (canClose()) return;
    else
    {
      delegate = null;
      super.release();
    }
    return;
  }
  /*                                                                        */
  /*------------------------------------------------------------------------*/
  
  
  
  /* Responsibilities                                                         */
  /*--------------------------------------------------------------------------*/
  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, 
    boolean isSelected, boolean hasFocus, int row, int column)
  { 
    try
    {
      // Reading the field once keeps the null check and the call on the same renderer if
      // setDelegate runs in between.
      TableCellRenderer del = delegate;
      if (del != null)
      {
        // update the delegate
        Component c = del.getTableCellRendererComponent(table, value, isSelected, 
                                                        hasFocus, row, column);
        // update
        setBackground(c.getBackground());
        text.setForeground(c.getForeground());
        text.setFont(c.getFont());
        buyButton.setFont(c.getFont());
        // Both buttons take the delegate's font; SideButton resizes itself only when size or style
        // changes.
        sellButton.setFont(c.getFont());
      }
      // update text value
      if (value == null) text.setText("");
      else text.setText(value.toString());
    }
    catch (Throwable t)
    {
      // On failure the error is reported and the panel is still returned, possibly holding the
      // previous cell's text.
      ErrorReporter.report(t, getClass(), "EQT - sell renderer - update");
    }
    return(this);
  }
  /*                                                                        */
  /*------------------------------------------------------------------------*/
  
  
  /**
   * Set the "real" renderer component.
   */
  public void setDelegate(TableCellRenderer r)
  {
    delegate = r;
    return;
  }
  
  
  /**
   * Set the pip character.
   */
  public void setShortcut(char c) 
  {
    if (text != null) text.setPipChar(c);
    return;
  }

  

  
  /**
   * Check if this is the sell button bounds.
   */
  public boolean isSellHit(MouseEvent e, Rectangle rec)
  {
    boolean b = false;
    try
    {
      Dimension dm = sellButton.getSize();
      Point pt = e.getPoint();
      Insets ins = getInsets();
      // Example: with an 18x18 sell button and insets left 3 and top 1, a point is a hit for
      // cell-relative x 3 to 20 and y 1 to 18. At x 21 it misses, because the right edge is
      // exclusive.
      int x = pt.x - rec.x;
      int y = pt.y - rec.y;
      int left = ins.left;
      int right = left + dm.width;
      int top = ins.top;
      int bottom = top + dm.height;
      b = (x >= left) && (x < right) && (y >= top) && (y < bottom);
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), 
                           "EQT - sell renderer - check event location");
    }
    return(b);
  }
  
  
  /**
   * Check if this is the buy button bounds.
   */
  public boolean isBuyHit(MouseEvent e, Rectangle rec)
  {
    boolean b = false;
    try
    {
      Dimension dm = buyButton.getSize();
      Point pt = e.getPoint();
      Insets ins = getInsets();
      int x = pt.x - rec.x;
      int y = pt.y - rec.y;
      // Example: a cell 100 wide with an 18 wide buy button and right inset 1 gives left 81 and
      // right 99. So x 81 to 98 hit, and x 99 does not.
      int left = rec.width - dm.width - ins.right;
      int right = left + dm.width;
      int top = ins.top;
      int bottom = top + dm.height;
      b = (x >= left) && (x < right) && (y >= top) && (y < bottom);
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), 
                           "EQT - buy renderer - check event location");
    }
    return(b);
  }
  
  
  /**
   * Compute the bounds of the buy button.
   */
  public Rectangle buyButtonBounds(Rectangle rec)
  {
    Rectangle b = new Rectangle();
    try
    {
      Dimension dm = buyButton.getSize();
      Insets ins = getInsets();
      // Cell-relative, so rec.x and rec.y are ignored. If an error occurs, an empty rectangle at
      // 0,0 is returned.
      b.setLocation(rec.width - dm.width - ins.right, ins.top);
      b.setSize(dm.width, dm.height);
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), 
                           "EQT - buy renderer - buy button bounds");
    }
    return(b);
  }
  
  
  /**
   * Compute the bounds of the sell button.
   */
  public Rectangle sellButtonBounds(Rectangle rec)
  {
    Rectangle b = new Rectangle();
    try
    {
      Dimension dm = sellButton.getSize();
      Insets ins = getInsets();
      // The sell button's position depends only on the insets; rec is not read at all.
      b.setLocation(ins.left, ins.top);
      b.setSize(dm.width, dm.height);
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), 
                           "EQT - sell renderer - sell button bounds");
    }
    return(b);
  }
  
  
  
  /**
   * Obtain the font that is used for the main text element. This is not 
   * necessarily the font that is used for the entire component.
   */
  public Font getTextFont()
  {
    // After a render this holds the delegate's font.
    return(text.getFont());
  }



} // end class BuySellRenderer
